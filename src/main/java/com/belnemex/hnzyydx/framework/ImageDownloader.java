/*
 * Serves images by URL from a local cache file per image type, downloading on a miss.
 * downloadImage decodes an existing cache file synchronously; otherwise it starts a thread that
 * runs download into a temporary file and renames it into place. It then posts a task to the main
 * looper that decodes the file and reports to the listener. The listener is read only when that
 * posted task runs, so it must be set before the download finishes.
 */
package com.belnemex.hnzyydx.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belnemex.hnzyydx.common.utils.CloseableObjectUtils;
import com.belnemex.hnzyydx.common.utils.FilePathManager;
import com.belnemex.hnzyydx.common.utils.FileUtils;
import com.belnemex.hnzyydx.common.utils.ImageLoader;
import com.belnemex.hnzyydx.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片: 已下载到本地时直接返回, 否则在后台下载到FilePathManager.getLocalImgPath,
 * 完成后在主线程解码并通知监听器
 */
public class ImageDownloader {

    public enum ImageType {
        HEAD, ADVERTISEMENT, NEWS
    }

    public interface onDownloadListener {
        void onSuccess(Bitmap bitmap);

        void onFailed();
    }

    /**
     * Shared by all instances; the posted result task, including decoding, runs on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ImageType mType;
    /**
     * Target size passed to ImageLoader for every decode; the two-argument constructor passes 0
     * for both.
     */
    private final int mWidth;
    private final int mHeight;
    private onDownloadListener mListener;

    public ImageDownloader(Context context, ImageType type) {
        this(context, type, 0, 0);
    }

    public ImageDownloader(Context context, ImageType type, int width, int height) {
        mType = type;
        mWidth = width;
        mHeight = height;
    }

    public void setOnDownloadListener(onDownloadListener listener) {
        mListener = listener;
    }

    /** 本地已有时返回图片; 否则返回null, 下载后调用监听器 */
    public Bitmap downloadImage(final String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            return null;
        }
        final String localPath = FilePathManager.getLocalImgPath(url, mType);
        if (new File(localPath).exists()) {
            return ImageLoader.loadBitmapImage(localPath, mWidth, mHeight, true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean downloaded = download(url, localPath);
                // 在主线程解码
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = downloaded ? ImageLoader.loadBitmapImage(localPath, mWidth, mHeight, true) : null;
                        if (mListener == null) {
                            return;
                        }
                        if (bitmap != null) {
                            mListener.onSuccess(bitmap);
                        } else {
                            mListener.onFailed();
                        }
                    }
                });
            }
        }).start();
        // On a cache miss the caller always gets null here, even when the download later succeeds;
        // the bitmap only reaches it through onSuccess.
        return null;
    }

    private static boolean download(String url, String localPath) {
        // Suffixing the thread id gives each concurrent download of the same URL its own temporary
        // file; localPath only appears once a completed copy is renamed, which the exists check in
        // downloadImage relies on.
        File temp = new File(localPath + ".part" + Thread.currentThread().getId());
        InputStream in = null;
        FileOutputStream out = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            // Any status other than 200 is a failure and nothing is written.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            return FileUtils.renameFile(temp, new File(localPath), true);
        } catch (Exception e) {
            // Bad URLs, timeouts and I/O errors end here: they are logged, then reported as false
            // rather than thrown.
            Log.e("ImageDownloader", url + ": " + e);
            return false;
        } finally {
            CloseableObjectUtils.close(in);
            CloseableObjectUtils.close(out);
            temp.delete();
        }
    }
}
