// Stand-in for the AVOS Cloud (LeanCloud) push SDK, which no registry serves: only the members the app calls.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    static Context applicationContext;

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext();
    }

    public static void setDebugLogEnabled(boolean enabled) {
    }
}
