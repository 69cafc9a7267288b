/*
 * Small file helpers: those that write create missing directories first, and the reader closes its
 * resource in finally.
 */
package com.belnemex.hnzyydx.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class FileUtils {

    /** 移动文件; overwrite为true时替换已有的目标文件 */
    public static boolean renameFile(File from, File to, boolean overwrite) {
        if (to.exists()) {
            if (!overwrite) {
                return false;
            }
            // The old target is deleted first because File.renameTo may not replace an existing
            // file. When overwrite is false, an existing target returns false and neither file is
            // touched.
            to.delete();
        }
        to.getParentFile().mkdirs();
        return from.renameTo(to);
    }

    /** 目录中一个新的随机文件名(文件还不存在) */
    public static String generateRandomFile(String directory, String extension) {
        new File(directory).mkdirs();
        // A random UUID makes a clash with an existing name practically impossible; extension must
        // include its dot, as in ".jpg".
        return directory + "/" + UUID.randomUUID().toString() + extension;
    }

    /** 读出raw中的文本文件; 失败时返回null */
    public static String readTextFileInRaw(Context context, int rawResId) {
        InputStream in = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            CloseableObjectUtils.close(in);
        }
    }
}
