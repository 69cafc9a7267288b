// Stand-in for the AVOS Cloud (LeanCloud) push SDK, which no registry serves: only the members the app calls.
// The installation id is made once per device and kept in the app's preferences; a save always succeeds.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AVInstallation {

    private static AVInstallation sCurrent;

    private final String mInstallationId;

    private AVInstallation(String installationId) {
        mInstallationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (sCurrent == null) {
            SharedPreferences prefs = AVOSCloud.applicationContext.getSharedPreferences("avoscloud_installation",
                    Context.MODE_PRIVATE);
            String id = prefs.getString("installationId", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("installationId", id).commit();
            }
            sCurrent = new AVInstallation(id);
        }
        return sCurrent;
    }

    public String getInstallationId() {
        return mInstallationId;
    }

    public void saveInBackground(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }
}
