/*
 * Keeps download records in an in-memory map and runs each download on its own thread. insert
 * allocates an id, stores a pending row, and starts a thread that marks the row running and
 * streams the HTTP body to the destination file. The thread then records success or failure and
 * broadcasts the completion action with the id. query copies the matching rows into a
 * MatrixCursor. Every row read and write happens under the map's lock, so a reader never sees a
 * status paired with a stale local URI.
 */
package com.belnemex.hnzyydx.common.downloader;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.belnemex.hnzyydx.common.utils.CloseableObjectUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DownloadManager的下载记录和后台下载; 记录保存在内存中, 进程结束后清空
 */
public class DownloadProvider extends ContentProvider {

    public static final String ACTION_DOWNLOAD_COMPLETE = "com.belnemex.action.APP_DOWNLOAD_COMPLETE";
    /**
     * The order must match the row arrays built in insert: index 3 is status and index 4 is
     * local_uri, the two slots setStatus writes.
     */
    private static final String[] COLUMNS = {"_id", "title", "uri", "status", "local_uri"};

    /**
     * LinkedHashMap keeps insertion order, so query returns rows with the oldest id first; the map
     * also serves as the lock for all row access.
     */
    private final Map<Long, Object[]> mRows = new LinkedHashMap<Long, Object[]>();
    private long mNextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final long id;
        final Object[] row;
        synchronized (mRows) {
            // Ids start at 1 and are taken under the lock, so concurrent inserts never share one.
            id = mNextId++;
            row = new Object[]{id, values.getAsString("title"), values.getAsString("uri"),
                    DownloadManager.STATUS_PENDING, null};
            mRows.put(id, row);
        }
        final String source = values.getAsString("uri");
        final String destination = values.getAsString("destination");
        new Thread(new Runnable() {
            @Override
            public void run() {
                setStatus(row, DownloadManager.STATUS_RUNNING, null);
                // The file path comes from the URI given to Request.setDestinationUri.
                boolean ok = download(source, new File(Uri.parse(destination).getPath()));
                // On success local_uri holds the destination URI string; on failure it is set to
                // null.
                setStatus(row, ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED,
                        ok ? destination : null);
                Intent intent = new Intent(ACTION_DOWNLOAD_COMPLETE);
                // setPackage limits the broadcast to this app's own receivers.
                intent.setPackage(getContext().getPackageName());
                intent.putExtra("extra_download_id", id);
                getContext().sendBroadcast(intent);
            }
        }).start();
        // Returns at once with the row URI, before the download thread has finished.
        return ContentUris.withAppendedId(uri, id);
    }

    private void setStatus(Object[] row, int status, String localUri) {
        synchronized (mRows) {
            row[3] = status;
            row[4] = localUri;
        }
    }

    /**
     * Returns true only when the response is HTTP 200 and the whole body has been copied. Any
     * other status or any exception gives false, and both streams are closed in finally.
     */
    private static boolean download(String source, File destination) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            // Creates any missing parent directories before the output file is opened.
            destination.getParentFile().mkdirs();
            out = new FileOutputStream(destination);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            Log.e("DownloadProvider", source + ": " + e);
            return false;
        } finally {
            CloseableObjectUtils.close(in);
            CloseableObjectUtils.close(out);
        }
    }

    /** selectionArgs: 要查询的下载id, 为null时查询全部 */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        List<String> ids = selectionArgs == null ? null : Arrays.asList(selectionArgs);
        synchronized (mRows) {
            for (Object[] row : new ArrayList<Object[]>(mRows.values())) {
                if (ids == null || ids.contains(String.valueOf(row[0]))) {
                    // Each row is cloned, so the cursor keeps a snapshot that later setStatus
                    // calls do not change.
                    cursor.addRow(row.clone());
                }
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
