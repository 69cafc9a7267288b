/*
 * Holds the server path of one image, returned by uploadTopicImage through ImagePathData.
 */
package com.belnemex.hnzyydx.common.http.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 图片地址
 */
public class ImagePath implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    public String imagePath;

    public static class ImagePathData extends JsonData<ImagePath> {
    }
}
