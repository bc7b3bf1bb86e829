package com.norsarex.passwordmanagerxp;

/**
 * The fields that the Android build would generate; ACRA reads them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.norsarex.passwordmanagerxp";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 460;
    public static final String VERSION_NAME = "4.0.60";
}
