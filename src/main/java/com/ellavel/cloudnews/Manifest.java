package com.ellavel.cloudnews;

/**
 * Holds permission names as string constants, one field per permission.
 */
public final class Manifest {
    public static final class permission {
        /** Allows access to the services required for BaiduLocationService */
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
    }
}
