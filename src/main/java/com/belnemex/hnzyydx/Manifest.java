/*
 * Holds the custom download-manager permission names as constants, so code can refer to them
 * without repeating the strings.
 */
package com.belnemex.hnzyydx;

public final class Manifest {
    /**
     * Each constant is a full permission name under the com.belnemex.android.permission prefix.
     */
    public static final class permission {
        public static final String ACCESS_ALL_DOWNLOADS = "com.belnemex.android.permission.ACCESS_ALL_DOWNLOADS";
        public static final String ACCESS_DOWNLOAD_MANAGER = "com.belnemex.android.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.belnemex.android.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String DOWNLOAD_WITHOUT_NOTIFICATION = "com.belnemex.android.permission.DOWNLOAD_WITHOUT_NOTIFICATION";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.belnemex.android.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
