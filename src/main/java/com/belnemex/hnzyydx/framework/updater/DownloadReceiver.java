/*
 * Handles the download-complete broadcast. It reads the download ID from the intent, looks up that
 * download's row with ApplicationDownloader.queryDownload, and when the status is successful
 * passes the local file URI to ApplicationUtils.installApp; any other status is ignored.
 */
package com.belnemex.hnzyydx.framework.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.belnemex.hnzyydx.common.downloader.DownloadManager;
import com.belnemex.hnzyydx.common.utils.ApplicationUtils;

/**
 * 下载完成广播监听
 */
public class DownloadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.belnemex.action.APP_DOWNLOAD_COMPLETE")) {
            // -1 is the default when the extra is missing, and the check below ignores such
            // intents.
            long downId = intent.getLongExtra("extra_download_id", -1);
            if (downId != -1) {
                Cursor cursor = ApplicationDownloader.queryDownload(context, downId);
                // The cursor is empty when no download has this ID; in that case nothing is
                // installed and the cursor is still closed.
                if (cursor.moveToFirst()) {
                    int columnStatus = cursor.getColumnIndex("status");
                    int status = cursor.getInt(columnStatus);
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL: // 下载成功
                            int columnAppUri = cursor.getColumnIndexOrThrow("local_uri");
                            String uri = cursor.getString(columnAppUri);
                            ApplicationUtils.installApp(context, uri);
                            break;
                    }
                }
                // Runs whether or not a row was found, so the cursor is released on every path
                // after the query.
                cursor.close();
            }
        }
    }
}
