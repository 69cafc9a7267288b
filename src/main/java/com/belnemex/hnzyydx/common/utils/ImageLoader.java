/*
 * Decodes image files at a reduced size and can keep the results in a process-wide LRU memory
 * cache keyed by path and requested size. A first decode pass reads only the dimensions, and those
 * choose a power-of-two sample size for the second, real decode. Bitmaps can also be compressed to
 * JPEG bytes.
 */
package com.belnemex.hnzyydx.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;

/**
 * 从本地文件读出缩小到指定大小的图片, 可以放在内存缓存中
 */
public class ImageLoader {

    /**
     * sizeOf returns each bitmap's byte count, so the limit is 8 MB of pixel data; least recently
     * used entries are evicted beyond that.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static Bitmap loadBitmapImage(String path, int width, int height, boolean useCache) {
        // Width and height are part of the key, so the same file asked for at two sizes is cached
        // twice, e.g. "/a.jpg@100x100" and "/a.jpg@200x200".
        String key = path + "@" + width + "x" + height;
        if (useCache) {
            Bitmap cached = CACHE.get(key);
            // A cached bitmap may have been recycled since it was stored (bitmapToByteArray can
            // recycle it), so such an entry is ignored and the file is decoded again.
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while halving once more still leaves both sides at least the
        // requested size. For a 4000x3000 file and 500x500: 2000x1500 fits, so the sample becomes
        // 2; 1000x750 fits, so it becomes 4; 500x375 fails on height, so the sample stays 4 and
        // the result is 1000x750. A width or height of zero or less keeps the sample at 1.
        while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width
                && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A null result, from a file that cannot be decoded, is returned without being cached.
        if (useCache && bitmap != null) {
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }

    public static Bitmap loadBitmapWithoutCache(String path, int width, int height) {
        return loadBitmapImage(path, width, height, false);
    }

    /** JPEG压缩后的字节 */
    public static byte[] bitmapToByteArray(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80. If recycle is true the bitmap is unusable afterwards, and this holds even
        // when it is the same instance held by the cache.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
