/*
 * Serializable holder of one picked image's file path, so a list of them can travel in an Intent
 * extra.
 */
package com.belnemex.hnzyydx.photoselector.model;

import java.io.Serializable;

/**
 * 选中的一张本地图片
 */
public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mOriginalPath;

    public PhotoModel(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }
}
