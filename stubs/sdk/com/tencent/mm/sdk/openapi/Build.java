// Stand-in for the WeChat SDK (libammsdk), which no registry serves: only the members the app calls.
package com.tencent.mm.sdk.openapi;

public class Build {

    /** The first WeChat API level that shares to Moments. */
    public static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;
}
