/*
 * Helper for finally blocks, so a failure while closing a stream cannot replace the real result or
 * exception.
 */
package com.belnemex.hnzyydx.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseableObjectUtils {

    /** 关闭对象, 忽略null和关闭时的异常 */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 已经不再使用
            }
        }
    }
}
