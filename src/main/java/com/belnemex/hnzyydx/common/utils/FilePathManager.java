/*
 * Builds paths under a hnzyydx folder on external storage. Every public getter calls mkdirs on its
 * directory before returning the path.
 */
package com.belnemex.hnzyydx.common.utils;

import android.os.Environment;

import com.belnemex.hnzyydx.framework.ImageDownloader;

import java.io.File;

/**
 * 应用在外部存储上的目录: 图片缓存, 临时文件, 下载的安装包
 */
public class FilePathManager {

    private static String getBaseDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + "/hnzyydx";
    }

    private static String ensure(String path) {
        new File(path).mkdirs();
        return path;
    }

    /** 一张网络图片在本地的缓存文件, 按图片类型分目录 */
    public static String getLocalImgPath(String url, ImageDownloader.ImageType type) {
        // A cache name is the url's hash and length in hex; a 20-character url gives a name ending
        // in _14. Two urls share a file only when both the hash and the length match.
        String name = Integer.toHexString(url.hashCode()) + "_" + Integer.toHexString(url.length());
        return ensure(getBaseDirectory() + "/images/" + type.name().toLowerCase()) + "/" + name;
    }

    public static String getTempDirectory() {
        return ensure(getBaseDirectory() + "/temp");
    }

    public static String getAppCacheDirectory() {
        return ensure(getBaseDirectory() + "/download");
    }
}
