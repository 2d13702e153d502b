package com.syvonix.lib.applet.config;

import android.content.Context;

import java.io.File;

/**
 * Where the running applet keeps its files, per applet and user: temporary files
 * ("finfile://tmp_..."), saved files ("finfile://store_...") and the user data folder
 * ("finfile://usr/...") and its unpacked code package.
 */
public class AppConfig {

    private static final String FIN_FILE = "finfile://";
    private static final String USER_DATA = "finfile://usr/";

    private final String appId;
    private final String userId;

    public AppConfig(String appId, String userId) {
        this.appId = appId;
        this.userId = userId == null || userId.isEmpty() ? "default" : userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getUserId() {
        return userId;
    }

    /** The temporary folder of this applet and user, made when missing. */
    public String getMiniAppTempPathWithUserId(Context context) {
        return dir(new File(context.getCacheDir(), "finapplet/" + appId + "/" + userId + "/temp"));
    }

    /** The folder of the files this applet and user saved, made when missing. */
    public String getMiniAppStorePath(Context context) {
        return dir(new File(context.getFilesDir(), "finapplet/" + appId + "/" + userId + "/store"));
    }

    /** "finfile://usr/a/b" is a/b in the user data folder. */
    public String getUserDataFileAbsolutePath(Context context, String path) {
        File usr = new File(context.getFilesDir(), "finapplet/" + appId + "/" + userId + "/usr");
        return new File(usr, path.startsWith(USER_DATA) ? path.substring(USER_DATA.length()) : path).getAbsolutePath();
    }

    /** "finfile://store_x" is in the saved files, any other "finfile://x" in the temporary folder. */
    public String getFinFileAbsolutePath(Context context, String path) {
        String name = path.startsWith(FIN_FILE) ? path.substring(FIN_FILE.length()) : path;
        if (name.startsWith("usr/")) {
            return getUserDataFileAbsolutePath(context, path);
        }
        if (name.startsWith("store/") || name.startsWith("store_")) {
            return new File(getMiniAppStorePath(context), name.startsWith("store/") ? name.substring(6) : name)
                    .getAbsolutePath();
        }
        return new File(getMiniAppTempPathWithUserId(context), name.startsWith("temp/") ? name.substring(5) : name)
                .getAbsolutePath();
    }

    /** The folder the applet's code package is unpacked in, made when missing. */
    public String getMiniAppSourcePath(Context context) {
        return dir(new File(context.getFilesDir(), "finapplet/" + appId + "/source"));
    }

    /** A "finfile://" path is resolved as such; any other path is a file of the applet's package. */
    public String getLocalFileAbsolutePath(Context context, String path) {
        if (path.startsWith(FIN_FILE)) {
            return getFinFileAbsolutePath(context, path);
        }
        return new File(getMiniAppSourcePath(context), path.startsWith("/") ? path.substring(1) : path)
                .getAbsolutePath();
    }

    /** getLocalFileAbsolutePath as a file. */
    public File getLocalFile(Context context, String path) {
        return new File(getLocalFileAbsolutePath(context, path));
    }

    /** A file of the given name in the temporary folder, not made yet. */
    public File getMiniAppTempPendingFile(Context context, String name) {
        return new File(getMiniAppTempPathWithUserId(context), name);
    }

    /** A file of the applet's package, by its path in the package; it may not exist. */
    public File getMiniAppSourcePendingFile(Context context, String path) {
        return new File(getMiniAppSourcePath(context), path.startsWith("/") ? path.substring(1) : path);
    }

    private static String dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
