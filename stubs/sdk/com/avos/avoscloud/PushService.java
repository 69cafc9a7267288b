// Stand-in for the AVOS Cloud (LeanCloud) push SDK, which no registry serves: only the members the app calls.
// Pushes arrive here as the SDK delivers them: a broadcast with the JSON in extra "com.avos.avoscloud.Data".
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> activity) {
    }
}
