/*
 * Collects form fields and file contents in insertion order and gives SyncHttpClient two encodings
 * of them. toQueryString produces a URL-encoded string of the fields alone. writeMultipart writes
 * a multipart body with the fields first and then the files. hasFiles tells the client which of
 * the two to use.
 */
package com.belnemex.httpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数: 普通的键值对, 以及以multipart方式上传的文件.
 * 文件在put时读入内存, 所以同一个请求可以再次发送(例如403重新登录之后).
 */
public class RequestParams {

    /**
     * Putting an existing key again replaces its value but keeps its first position in the order.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private final Map<String, FilePart> mFiles = new LinkedHashMap<String, FilePart>();

    private static class FilePart {
        String fileName;
        byte[] content;
    }

    public void put(String key, String value) {
        // A null key or value is ignored without any error.
        if (key != null && value != null) {
            mParams.put(key, value);
        }
    }

    /**
     * Reads the stream to the end. The stream is not closed here, so the caller must close it.
     */
    public void put(String key, InputStream in, String fileName) {
        if (key == null || in == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // A read error becomes an unchecked exception, and no part is added for that key.
            throw new IllegalArgumentException("cannot read " + fileName, e);
        }
        FilePart part = new FilePart();
        part.fileName = fileName;
        part.content = out.toByteArray();
        mFiles.put(key, part);
    }

    boolean hasFiles() {
        return !mFiles.isEmpty();
    }

    /**
     * Files are left out. URLEncoder turns a space into "+", so key "a b" with value "x&y" becomes
     * "a+b=x%26y".
     */
    String toQueryString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Each part is a "--boundary" line, its headers, a blank line, the content and then CRLF, and
     * a final "--boundary--" line closes the body. Field values are written as raw UTF-8, not
     * URL-encoded.
     */
    void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, FilePart> entry : mFiles.entrySet()) {
            FilePart part = entry.getValue();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes("UTF-8"));
            // Every file is labelled application/octet-stream, whatever its actual type.
            out.write(part.content);
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
