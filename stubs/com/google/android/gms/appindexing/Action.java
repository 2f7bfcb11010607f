// Stand-in for Google Play services app indexing (not served by any registry here): the action a
// screen reports to the indexing service, which is Google's. See README.md, "stubs/".
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
