package app.ralnotor.demo;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String  APPLICATION_ID = "app.ralnotor.demo";
    public static final String  BUILD_TYPE     = "debug";
    public static final String  VERSION_NAME   = "0.3.0-demo";
    public static final int     VERSION_CODE   = 3;
}
