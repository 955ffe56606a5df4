package com.taldavio.tv;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.taldavio.tv";
    public static final String BUILD_TYPE = "debug";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
    public static final String TALDAVIO_BASE_URL = "https://app.streaming.example";
}
