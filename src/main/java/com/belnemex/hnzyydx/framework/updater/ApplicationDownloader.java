/*
 * Starts and queries APK downloads through the project's DownloadManager. downloadApp builds the
 * URL from the package name, saves the file as <pkgName>.apk in the app cache directory, queues
 * the request and returns its ID. queryDownload takes that ID and returns a cursor over its row.
 * Each call creates a new DownloadManager bound to the app's own package name.
 */
package com.belnemex.hnzyydx.framework.updater;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belnemex.hnzyydx.common.downloader.DownloadManager;
import com.belnemex.hnzyydx.common.http.data.ApplicationDetail;
import com.belnemex.hnzyydx.common.http.impl.UrlFactory;
import com.belnemex.hnzyydx.common.utils.FilePathManager;

import java.io.File;

public class ApplicationDownloader {
    // MIME type for Android apps
    public static String MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * 下载制定app
     */
    public static long downloadApp(Context context, ApplicationDetail application) {
        Uri uri = Uri.parse(UrlFactory.getDownloadingAppUrl(application.pkgName));
        File fileDir = new File(FilePathManager.getAppCacheDirectory());
        // Create the cache directory first so the destination path exists when the download writes
        // to it.
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The file is named after the package, so downloading the same app again targets the same
        // path.
        File file = new File(fileDir, application.pkgName + ".apk");
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationUri(Uri.fromFile(file));
        request.setTitle(application.appName); // 设置通知标题
        request.setMimeType(MIME_TYPE);
        request.setVisibleInDownloadsUi(true); // 设置在下载UI界面里是否显示
        request.setShowRunningNotification(true); // 设置是否显示下载通知在状态栏
        DownloadManager downloadManager = new DownloadManager(context.getContentResolver(),
                context.getPackageName());
        // The returned ID is the key that queryDownload filters on.
        return downloadManager.enqueue(request);
    }

    /**
     * 根据下载id查询下载状态
     */
    public static Cursor queryDownload(Context context, long appDownloadId) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(appDownloadId);
        DownloadManager downloadManager = new DownloadManager(context.getContentResolver(),
                context.getPackageName());
        // The caller owns the returned cursor and must close it.
        return downloadManager.query(query);
    }
}
