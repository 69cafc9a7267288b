/*
 * Client side of the app's own download provider. enqueue inserts a Request's values at the
 * provider's content URI and returns the new row id. query reads rows back, filtered by a Query's
 * ids. The id returned by enqueue is what identifies the row in later query results and in the
 * provider's completion broadcast.
 */
package com.belnemex.hnzyydx.common.downloader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 应用自带的下载管理: 请求交给DownloadProvider在后台下载, 完成后它向应用广播
 * "com.belnemex.action.APP_DOWNLOAD_COMPLETE"(extra "extra_download_id").
 * 查询结果的列: "_id", "title", "uri", "status"(8成功, 16失败), "local_uri".
 */
public class DownloadManager {

    /**
     * Values of the "status" column; the provider moves a row from pending to running and then to
     * successful or failed.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    private final ContentResolver mResolver;
    private final Uri mBaseUri;

    public DownloadManager(ContentResolver resolver, String packageName) {
        mResolver = resolver;
        mBaseUri = Uri.parse("content://" + packageName + ".downloads/my_downloads");
    }

    public long enqueue(Request request) {
        return ContentUris.parseId(mResolver.insert(mBaseUri, request.mValues));
    }

    public Cursor query(Query query) {
        // The ids travel as selectionArgs; a Query with no filter set passes null, which the
        // provider treats as all rows.
        return mResolver.query(mBaseUri, null, null, query.mIds, null);
    }

    public static class Request {

        final ContentValues mValues = new ContentValues();

        public Request(Uri uri) {
            mValues.put("uri", uri.toString());
        }

        public Request setDestinationUri(Uri uri) {
            mValues.put("destination", uri.toString());
            return this;
        }

        public Request setTitle(CharSequence title) {
            mValues.put("title", title == null ? null : title.toString());
            return this;
        }

        public Request setMimeType(String mimeType) {
            mValues.put("mimetype", mimeType);
            return this;
        }

        public Request setVisibleInDownloadsUi(boolean visible) {
            mValues.put("is_visible_in_downloads_ui", visible);
            return this;
        }

        public Request setShowRunningNotification(boolean show) {
            mValues.put("show_notification", show);
            return this;
        }
    }

    public static class Query {

        String[] mIds;

        public Query setFilterById(long... ids) {
            mIds = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                mIds[i] = String.valueOf(ids[i]);
            }
            return this;
        }
    }
}
