package cn.alletia.nga.shell.d;

/**
 * Build info.
 */
public final class BuildInfo {
    /**
     * Compile-time constants: javac inlines them into callers and drops code under if
     * (debugEnabled) when false, so changing a value needs every dependent recompiled.
     */
    public final static boolean debugEnabled = false;

    /**
     * Loader package prefix.
     */
    public final static String loaderPackage = "cn.alletia.nga.shell.loader";

    /**
     * Legacy loader package prefix.
     */
    @Deprecated
    public final static String loaderPackageLegacy = "cn.alletia.nga.shell.loader";

    /**
     * Build type.
     */
    public final static String buildType = "release";

    /**
     * Product flavor.
     */
    public final static String flavor = "";

    /**
     * int representing Build number
     */
    public final static int buildNumber = 3;

    /**
     * String representing version name of the library
     */
    public final static String versionName = "2.0.2.1";
}
