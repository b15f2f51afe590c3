package com.calvezo.tv;

/** Build-time constants for the tv flavor. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.calvezo.app.tv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tv";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
}
