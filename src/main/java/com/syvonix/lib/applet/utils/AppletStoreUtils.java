package com.syvonix.lib.applet.utils;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.model.FinAppUnzippedInfo;
import com.syvonix.lib.applet.modules.common.CommonKt;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

/**
 * Where a store keeps its applets' packages: files/finapplet/archives/(md5 of the store)/(appId)/
 * (type)/(version)/(md5)/(appId).zip, and beside each unzipped applet a note of what was unzipped.
 */
public final class AppletStoreUtils {

    private static final String UNZIPPED_INFO = "unzipped.json";

    private AppletStoreUtils() {
    }

    /** The engine's cache folder (downloaded images and the like), made when missing. */
    public static File getCacheDir(Context context) {
        // Under the app's cache folder, so the system may clear it when space runs low.
        File dir = new File(context.getCacheDir(), "finapplet/cache");
        dir.mkdirs();
        return dir;
    }

    private static File storeDir(Context context, String storeName) {
        // The md5 of the name gives each store its own folder, whatever characters its name holds.
        return new File(context.getFilesDir(), "finapplet/archives/" + HashUtils.md5(storeName));
    }

    /** Where the store keeps its framework packages and their unzipped versions. */
    public static String getFrameworkDirPath(Context context, String storeName) {
        return new File(storeDir(context, storeName), "framework").getAbsolutePath();
    }

    /** Where framework packages are downloaded to (beside their unzipped versions). */
    public static String getFrameworkArchivesPath(Context context, String storeName) {
        return getFrameworkDirPath(context, storeName);
    }

    /** Where a framework version is unzipped. */
    public static File getFrameworkDir(Context context, String storeName, String version) {
        return new File(getFrameworkDirPath(context, storeName), version);
    }

    public static File getAppletDir(Context context, String storeName, String appId) {
        return new File(storeDir(context, storeName), appId);
    }

    public static String getArchivePath(Context context, String storeName, String appId, String appType, String version,
                                        String md5) {
        // A folder, not the zip. For example, store s, applet a, type t, version 1.0 and md5 m
        // give (files)/finapplet/archives/(md5 of s)/a/t/1.0/m.
        return new File(getAppletDir(context, storeName, appId), appType + "/" + version + "/" + md5).getAbsolutePath();
    }

    /**
     * Where the applet's package (with its subpackages) is unzipped: the one source folder of the
     * applet, that its service, config and pages are read from (AppConfig.getMiniAppSourcePath).
     */
    public static File getMiniAppSourceDir(Context context, String storeName, String frameworkVersion, String appId) {
        return new File(context.getFilesDir(), "finapplet/" + appId + "/source");
    }

    /** The folder the applet's archives (its package and subpackages) are downloaded to. */
    public static File getDownloadDir(Context context, FinAppInfo appInfo) {
        // Each part comes from appInfo, so a change in any of them (say the md5) gives a different
        // folder.
        return new File(getArchivePath(context, appInfo.getFinStoreConfig().getStoreName(), appInfo.getAppId(),
                appInfo.getAppType(), appInfo.getAppVersion(), appInfo.getMd5()));
    }

    /** Whether the subpackage is unzipped: each one leaves its config as (name)_subPackageConfig.json. */
    public static boolean hasPackageFile(Context context, FinAppInfo appInfo, String packName) {
        // Looks only for the config file, not the subpackage's other files.
        return new File(getMiniAppSourceDir(context, appInfo.getFinStoreConfig().getStoreName(), appInfo.getFrameworkVersion(),
                appInfo.getAppId()), packName + "_subPackageConfig.json").exists();
    }

    /** A folder (path ending in /) for copies of the applet's files, made when missing. */
    public static String getMiniAppCacheDir(Context context, FinAppInfo appInfo) {
        File dir = new File(getCacheDir(context), String.valueOf(appInfo.getAppId()));
        dir.mkdirs();
        // Ends in the separator so that callers can append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /** What was last unzipped of an applet (its version, type and package md5), or null. */
    public static FinAppUnzippedInfo getUnzippedInfo(Context context, String storeName, String frameworkVersion, String appId) {
        File file = new File(getMiniAppSourceDir(context, storeName, frameworkVersion, appId), UNZIPPED_INFO);
        // A missing file, an unreadable one, bad JSON and an empty file all give null alike.
        if (!file.isFile()) {
            return null;
        }
        try {
            return CommonKt.getGSon().fromJson(FilesKt.readText(file, Charsets.UTF_8), FinAppUnzippedInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveUnzippedInfo(Context context, String storeName, String frameworkVersion, String appId,
                                        FinAppUnzippedInfo info) {
        File dir = getMiniAppSourceDir(context, storeName, frameworkVersion, appId);
        // The folder is made first because writeText fails without a parent. The whole note is
        // replaced on each save.
        dir.mkdirs();
        FilesKt.writeText(new File(dir, UNZIPPED_INFO), CommonKt.getGSon().toJson(info), Charsets.UTF_8);
    }

    /** The store and applet this applet process runs; the running applet is AppletRuntime's, so nothing is kept here. */
    public static void setCurrentInfo(Context context, String storeName, String appId) {
    }

    /** Where the packages of an applet of the store are saved. */
    public static File getAppletArchiveDir(Context context, String storeName, String appId) {
        return getAppletDir(context, storeName, appId);
    }

    /**
     * The service page of a framework version, one folder below the framework's script folder
     * (it loads ../script/service.js); its folder is made when missing.
     */
    public static File getServiceHtmlFile(Context context, String storeName, String frameworkVersion) {
        // The file sits at framework/(version)/service/service.html, so ../script resolves to
        // framework/(version)/script.
        File dir = new File(getFrameworkDirPath(context, storeName), frameworkVersion + "/service");
        dir.mkdirs();
        return new File(dir, "service.html");
    }
}
