/*
 * Prepares a mini-program's code packages so that a requested page can run: one app package, whose
 * name is "__APP__", plus subpackages, all listed in the app info. A page path is matched to the
 * package whose pages contain it. For a subpackage that is not independent, the app package is
 * fetched first and then the subpackage, and both are returned. Each package comes from one of
 * three sources: bundled assets, a configurable offline factory, or a network download when the
 * local archive's MD5 is stale. It is then unzipped into one shared source directory. Progress
 * codes 101 to 104 travel back through nested callbacks and become loader events. A lazily built
 * set records which package scripts have been loaded, and preload rules fetch packages in the
 * background and report a summary message to the page layer.
 */
package com.syvonix.lib.applet.modules.packages;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.appinfo.FinAppDownloader;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.display.AnkoAsync;
import com.syvonix.lib.applet.display.WeakRefHolder;
import com.syvonix.lib.applet.display.BooleanUtils;
import com.syvonix.lib.applet.display.UrlUtils;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.main.AppletRuntime;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppletContainer;
import com.syvonix.lib.applet.main.load.AppletEventSender;
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback;
import com.syvonix.lib.applet.modules.common.NetworkUtils;
import com.syvonix.lib.applet.modules.offline_package.AbsOfflinePackageFactory;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HashUtils;
import com.syvonix.lib.applet.utils.AppletStoreUtils;
import com.syvonix.lib.applet.utils.UnzipCallback;
import com.syvonix.lib.applet.utils.ZipUtil;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Every public operation reads its config, app info, container and strings from the activity on
 * each call, so it always sees the activity's current objects.
 */
@SuppressWarnings({"TooManyFunctions"})
public final class PackageManager implements IPackageManager {

    private static final String TAG = "PackageManager";

    // Holds only the naming rule for each package's renamed config file, which both the unzip and
    // the stale-copy deletion rely on.
    public static final Companion Companion = new Companion();

    // Supplies config, app info, the applet container, assets, localized strings and the UI
    // thread; every other member goes through it.
    private final FinAppHomeActivity activity;

    // Built on first access by LoadedPackageJssFactory, so each manager gets its own empty set;
    // being a set, a script recorded twice is stored once.
    private final Lazy<HashSet<String>> loadedPackageJss;

    // Creating the manager does no I/O; packages are resolved only when initPackages, getPackages
    // or the preload check is called.
    public PackageManager(@NotNull FinAppHomeActivity activity) {
        this.activity = activity;
        this.loadedPackageJss = LazyKt.lazy(LoadedPackageJssFactory.INSTANCE);
    }

    private AppConfig getAppConfig() {
        return activity.getMAppConfig();
    }

    private FinAppInfo getAppInfo() {
        return activity.getMFinAppInfo();
    }

    // Reached through the container's applet loader, so a download always uses the loader that the
    // container currently holds.
    private FinAppDownloader getFinAppDownloader() {
        return getFinAppletContainer().getAppletLoader().getFinAppDownloader();
    }

    private FinAppletContainer getFinAppletContainer() {
        return activity.getFinAppletContainer();
    }

    // May be null as well as empty; every caller in this class checks for null before iterating.
    private List<Package> getPackages() {
        return getAppInfo().getPackages();
    }

    private HashSet<String> getLoadedPackageJss() {
        return loadedPackageJss.getValue();
    }

    // Picks a start page and fetches its packages before startup runs. The start path is the
    // config's root path, replaced by a non-blank start-parameter page URL. If it is blank after
    // the leading slash is removed, the app package's first page is used. When neither a page
    // package nor an app package exists, nothing is loaded and startup is never triggered from
    // here.
    public final void initPackages() {
        String path = getAppConfig().getRootPath();
        FinAppInfo.StartParams startParams = AppletRuntime.Companion.getInstance().getStartParams();
        FinAppTrace.d(TAG, "initPackages startParams : " + startParams);
        if (startParams != null) {
            String pageURL = startParams.pageURL;
            if (pageURL != null && !StringsKt.isBlank(pageURL)) {
                path = pageURL;
            }
        }
        // For example, "/pages/index" becomes "pages/index", the form that getPackageByPagePath
        // and the source-directory file check expect.
        path = StringsKt.removePrefix(path, "/");

        if (StringsKt.isBlank(path)) {
            Package appPackage = getAppPackage();
            if (appPackage != null) {
                List<String> pages = appPackage.getPages();
                if (pages != null && !pages.isEmpty()) {
                    String firstPage = pages.get(0);
                    path = firstPage == null ? "" : firstPage;
                }
            }
        }
        FinAppTrace.d(TAG, "initPackages path : " + path);

        // This choice only decides whether loading happens at all; getPackages resolves the
        // package again from finalPath on its own.
        Package pack = getAppPackage();
        if (!StringsKt.isBlank(path)) {
            Package pagePackage = getPackageByPagePath(path);
            if (pagePackage != null) {
                pack = pagePackage;
            }
        }
        FinAppTrace.d(TAG, "initPackages pack : " + pack);
        if (pack == null) {
            return;
        }

        // The lambda below can capture only an effectively final variable, and path was reassigned
        // above.
        final String finalPath = path;
        // The fetch, which may download and unzip archives, is handed to AnkoAsync.doAsync rather
        // than run directly by the caller.
        AnkoAsync.doAsync$default(this, null, (WeakRefHolder<PackageManager> context) -> {
            getPackages(finalPath, new FinCallback<List<Package>>() {
                @Override
                public void onSuccess(@NotNull List<Package> result) {
                    FinAppTrace.d(TAG, "initPackages getPackages onSuccess");
                    // Startup is posted to the UI thread because this callback may arrive on
                    // whichever thread finished the download or unzip.
                    activity.runOnUiThread(StartupRunnable.INSTANCE);
                }

                @Override
                public void onError(int code, @Nullable String error) {
                    FinAppTrace.e(TAG, "initPackages getPackages onError " + code + ", " + error);
                }

                @Override
                public void onProgress(int progress, @Nullable String info) {
                    FinAppTrace.d(TAG, "initPackages getPackages onProgress " + progress + ", " + info);
                    // Lets the 101 to 104 milestones of the fetch reach the loader as named events
                    // while startup is still pending.
                    checkGetPackagesProgress(progress, info);
                }
            });
            return Unit.INSTANCE;
        }, 1, null);
    }

    // False both for a missing list and for an empty one; getPackages then treats the page as a
    // plain file in the source directory.
    public final boolean hasPackages() {
        List<Package> packages = getPackages();
        return !(packages == null || packages.isEmpty());
    }

    // Returns the first package, in list order, whose name or root equals the given text. Blank or
    // null input returns null at once, so a null entry can never match, because its name and root
    // are compared as null against non-null text.
    private Package getPackageByNameOrRoot(String nameOrRoot) {
        if (nameOrRoot == null || StringsKt.isBlank(nameOrRoot)) {
            return null;
        }
        List<Package> packages = getPackages();
        if (packages == null) {
            return null;
        }
        for (Package pack : packages) {
            if (Intrinsics.areEqual(pack != null ? pack.getName() : null, nameOrRoot)
                    || Intrinsics.areEqual(pack != null ? pack.getRoot() : null, nameOrRoot)) {
                return pack;
            }
        }
        return null;
    }

    // Reduces the page path with UrlUtils.extractHtmlName, then compares it with each listed page
    // after plugin-URL replacement and removal of a trailing ".html". A listed page
    // "sub/detail.html" compares as "sub/detail". The first package in list order that holds a
    // match wins, so a page listed in two packages resolves to the earlier one.
    @Nullable
    public final Package getPackageByPagePath(@Nullable String pagePath) {
        String path = UrlUtils.extractHtmlName(pagePath);
        if (StringsKt.isBlank(path)) {
            return null;
        }
        List<Package> packages = getPackages();
        if (packages == null) {
            return null;
        }
        for (Package pack : packages) {
            // Non-null only once a page in this package has matched; it then works as the found
            // flag for the outer loop.
            String matchedPage = null;
            List<String> pages;
            if (pack != null && (pages = pack.getPages()) != null) {
                for (String page : pages) {
                    String pluginPath = activity.getMAppConfig().replacePluginUrl(page);
                    if (Intrinsics.areEqual(StringsKt.removeSuffix(pluginPath, ".html"), path)) {
                        matchedPage = page;
                        break;
                    }
                }
            }
            if (matchedPage != null) {
                return pack;
            }
        }
        return null;
    }

    // Null or blank names are never reported as loaded, even though they are never stored either.
    public final boolean isPackageJsLoaded(@Nullable String packageJs) {
        if (packageJs == null || StringsKt.isBlank(packageJs)) {
            return false;
        }
        return getLoadedPackageJss().contains(packageJs);
    }

    // A null or blank name is ignored, so isPackageJsLoaded keeps answering false for it.
    public final void onPackageJsLoad(@Nullable String packageJs) {
        if (packageJs == null || StringsKt.isBlank(packageJs)) {
            return;
        }
        getLoadedPackageJss().add(packageJs);
        FinAppTrace.d(TAG, "onPackageLoad " + getLoadedPackageJss());
    }

    // Adds the whole list as given; the set removes names already recorded.
    public final void onPackageJssLoad(@Nullable List<String> packageJss) {
        if (packageJss == null || packageJss.isEmpty()) {
            return;
        }
        getLoadedPackageJss().addAll(packageJss);
        FinAppTrace.d(TAG, "onPackageLoad " + getLoadedPackageJss());
    }

    // Turns the four download and unzip milestones into loader events named after the stage, with
    // a null package label sent as "". Any other code, such as the 1 sent before an unzip,
    // produces no event.
    private void checkGetPackagesProgress(int status, String info) {
        Function2<String, String, Unit> sendEvent = (eventName, packageName) -> {
            AppletEventSender.Companion.sendEvent(getFinAppletContainer().getAppletLoader(), eventName, packageName,
                    0L, true, 4, null);
            return Unit.INSTANCE;
        };
        switch (status) {
            case 101:
                sendEvent.invoke("download_sub_package_start", info == null ? "" : info);
                break;
            case 102:
                sendEvent.invoke("download_sub_package_done", info == null ? "" : info);
                break;
            case 103:
                sendEvent.invoke("unzip_sub_package_start", info == null ? "" : info);
                break;
            case 104:
                sendEvent.invoke("unzip_sub_package_done", info == null ? "" : info);
                break;
            default:
                break;
        }
    }

    // The archive sits in the app's download directory under the package's filename, or under its
    // name plus ".zip" when the filename is blank. A package named "sub1" with no filename maps to
    // "sub1.zip".
    private File getPackageArchiveFile(Package pack) {
        File dir = AppletStoreUtils.getDownloadDir(activity, getAppInfo());
        String filename = pack.getFilename();
        String archiveName = (filename == null || StringsKt.isBlank(filename)) ? pack.getName() + ".zip" : filename;
        return new File(dir, archiveName);
    }

    // Only the exact name "__APP__" marks the app package; a root value plays no part.
    public final boolean isAppPackage(@NotNull Package pack) {
        return Intrinsics.areEqual(pack.getName(), "__APP__");
    }

    // Returns the first app package in list order, or null when the list is missing or holds none.
    @Nullable
    public final Package getAppPackage() {
        List<Package> packages = getPackages();
        if (packages == null) {
            return null;
        }
        for (Package pack : packages) {
            if (pack != null && isAppPackage(pack)) {
                return pack;
            }
        }
        return null;
    }

    // Resolves a page to the packages it needs and reports them in load order. Error codes are: -1
    // blank path, -7 no package list and no such file, -2 no package holds the page, -4 no app
    // package, -5 app package failed, -6 subpackage failed, -3 app or independent package failed.
    // The lock is held only while this method runs; callbacks that arrive after it returns run
    // outside it.
    public final synchronized void getPackages(@Nullable String path, @NotNull final FinCallback<List<Package>> callback) {
        FinAppTrace.d(TAG, "getPackages path : " + path);
        if (path == null || StringsKt.isBlank(path)) {
            callback.onError(-1, activity.getString(R.string.fin_applet_page_not_found));
            return;
        }

        File sourceDir = getSourceDir();
        if (!hasPackages()) {
            // With no package list, the page is checked as a file directly under the source
            // directory, and success carries an empty list.
            File file = new File(sourceDir, path);
            if (file.exists()) {
                callback.onSuccess(CollectionsKt.emptyList());
            } else {
                callback.onError(-7, "Page file does not exist");
            }
            return;
        }

        final Package pack = getPackageByPagePath(path);
        if (pack == null) {
            callback.onError(-2, activity.getString(R.string.fin_applet_page_not_found));
            return;
        }

        FinAppTrace.d(TAG, "getPackages pack : " + pack);
        Boolean independent = pack.getIndependent();
        // An independent flag that is null counts as false, so such a package waits for the app
        // package first.
        if (isAppPackage(pack) || (independent != null && independent)) {
            getPackage(pack, new PackageCallbackWrapper(callback, pack));
        } else {
            final Package appPackage = getAppPackage();
            if (appPackage == null) {
                callback.onError(-4, "App package does not exist");
                return;
            }

            // The subpackage is requested only inside the app package's success callback, so the
            // result always lists the app package first, then the page's package.
            getPackage(appPackage, new FinCallback<Package>() {
                @Override
                public void onSuccess(@Nullable Package result) {
                    getPackage(pack, new FinCallback<Package>() {
                        @Override
                        public void onSuccess(@Nullable Package result) {
                            List<Package> list = new ArrayList<>();
                            list.add(appPackage);
                            list.add(pack);
                            callback.onSuccess(list);
                        }

                        @Override
                        public void onError(int code, @Nullable String error) {
                            callback.onError(-6, error);
                        }

                        @Override
                        public void onProgress(int progress, @Nullable String info) {
                            callback.onProgress(progress, info);
                        }
                    });
                }

                @Override
                public void onError(int code, @Nullable String error) {
                    callback.onError(-5, error);
                }

                @Override
                public void onProgress(int progress, @Nullable String info) {
                    callback.onProgress(progress, info);
                }
            });
        }
    }

    // One directory per store name, framework version and app id; every package of this app is
    // unzipped into it.
    @NotNull
    public final File getSourceDir() {
        return AppletStoreUtils.getMiniAppSourceDir(
                activity,
                getAppInfo().getFinStoreConfig().getStoreName(),
                getAppInfo().getFrameworkVersion(),
                getAppInfo().getAppId()
        );
    }

    // Delegates to AppletStoreUtils with the package name; the fetch paths below take a true
    // result as ready and skip unzipping.
    public final boolean isPackageExists(@NotNull String packName) {
        return AppletStoreUtils.hasPackageFile(activity, getAppInfo(), packName);
    }

    // Chooses a source in a fixed order: bundled assets when the app is a local-assets app, the
    // offline route in offline mode, and the network otherwise. On the network route a download
    // happens when the archive is missing, its MD5 is blank, or its MD5 differs from the
    // package's. Otherwise the existing archive is reused.
    @SuppressWarnings("LongMethod")
    private void getPackage(final Package pack, final FinCallback<Package> callback) {
        if (AppletRuntime.Companion.isLocalAssetsApp(getAppInfo())) {
            getLocalAssetsPackage(pack, callback);
            return;
        } else if (AppletRuntime.Companion.getInstance().isOfflineMode()) {
            getLocalPackage(pack, callback);
            return;
        }

        String fileMd5 = pack.getFileMd5();
        File packageFile = getPackageArchiveFile(pack);
        String localFileMd5 = FileUtils.getMd5(packageFile);
        // With an expected MD5 of "abc" and a local one of "abd", areEqual fails and a download
        // starts; a null expected MD5 also never equals a computed one, so it leads to a download.
        boolean needDownloadPackage = !packageFile.exists()
                || localFileMd5 == null || StringsKt.isBlank(localFileMd5)
                || !Intrinsics.areEqual(fileMd5, localFileMd5);
        FinAppTrace.d(TAG, "getPackage pack : " + pack + ", needDownloadPackage : " + needDownloadPackage);

        if (needDownloadPackage) {
            // The unpacked copy of an outdated archive no longer counts as the package
            new File(getSourceDir(), Companion.getSubPackageConfigJsonFileName(pack)).delete();
            String root = pack.getRoot();
            final String packPath = UrlUtils.getOrDefault(pack.getName(), root != null ? root : "");
            // Code 101 marks the download start and 102 marks its success; both carry the same
            // package label.
            callback.onProgress(101, packPath);
            getFinAppDownloader().downloadSubpackage(getAppInfo(), pack, new FinSimpleCallback<File>() {
                @Override
                public void onError(int code, @Nullable String error) {
                    callback.onError(code, "Download subpackage failed, \r\n" + error);
                }

                @Override
                public void onSuccess(@NotNull File result) {
                    callback.onProgress(102, packPath);
                    // Success is judged by the file at the expected archive path rather than by
                    // the File handed back, so a download saved elsewhere is reported as missing.
                    File packageArchiveFile = getPackageArchiveFile(pack);
                    if (packageArchiveFile.exists()) {
                        String name = pack.getName();
                        // If the unpacked package is present again, another load unzipped this
                        // same download meanwhile, so it is not unzipped twice.
                        if (isPackageExists(name == null ? "" : name)) {
                            callback.onSuccess(pack);
                        } else {
                            unzipPackageArchiveFile(pack, packageArchiveFile, callback);
                        }
                    } else {
                        callback.onError(-1, "Download subpackage failed, \r\nSubpackage file does not exist");
                    }
                }
            });
        } else {
            // The archive is current, so an unpacked copy is reused as is and only a missing one
            // is unzipped again.
            String name = pack.getName();
            if (isPackageExists(name != null ? name : "")) {
                callback.onSuccess(pack);
            } else {
                unzipPackageArchiveFile(pack, packageFile, callback);
            }
        }
    }

    // Offline route. An unpacked package succeeds at once, and an existing archive is unzipped.
    // Otherwise the offline factory class named in the app config is asked for the file. A missing
    // class name or a factory that cannot be created ends in error code 0 with the generic failure
    // string. A package the factory is already handling only gets this callback recorded and
    // starts no second fetch.
    @SuppressWarnings({"LongMethod", "NestedBlockDepth"})
    private void getLocalPackage(final Package pack, final FinCallback<Package> callback) {
        // Reports failure to this caller first, then clears the factory's record for the package,
        // passing the same message and callback; with no factory there is no record to clear.
        final Function2<AbsOfflinePackageFactory, String, Unit> handleFailed = (failedFactory, error) -> {
            String describe = error != null ? error : activity.getString(R.string.fin_applet_get_package_failed);
            callback.onError(0, describe);
            if (failedFactory != null) {
                failedFactory.removePackageHandle$finapplet_release(pack, describe, callback);
            }
            return Unit.INSTANCE;
        };

        String name = pack.getName();
        if (isPackageExists(name == null ? "" : name)) {
            // Ready
            callback.onSuccess(pack);
            return;
        }

        final File packFile = getPackageArchiveFile(pack);
        if (packFile.exists()) {
            // Ready
            unzipPackageArchiveFile(pack, packFile, callback);
            return;
        }

        String packageFactoryClass = AppletRuntime.Companion.getInstance().getFinAppConfig().getOfflinePackageFactoryClass();
        if (packageFactoryClass == null || packageFactoryClass.length() == 0) {
            handleFailed.invoke(null, activity.getString(R.string.fin_applet_get_package_failed));
            return;
        }

        final AbsOfflinePackageFactory factory = AbsOfflinePackageFactory.Companion.createFactory(packageFactoryClass);
        if (factory == null) {
            handleFailed.invoke(null, activity.getString(R.string.fin_applet_get_package_failed));
            return;
        }

        if (factory.isPackageHandling$finapplet_release(pack)) {
            // Pending
            factory.recordPackageHandle$finapplet_release(pack, callback);
            return;
        }

        // The package is recorded before the fetch starts, so a second request for it arriving
        // meanwhile takes the pending branch above.
        factory.recordPackageHandle$finapplet_release(pack, callback);
        factory.getPackageFile(activity, getAppInfo(), pack, new FinCallback<File>() {
            @Override
            public void onSuccess(@Nullable File result) {
                if (result == null) {
                    handleFailed.invoke(factory, null);
                    return;
                }

                // A file that fails the factory's verification is treated like a missing one and
                // goes through handleFailed.
                if (BooleanUtils.isFalse(factory.verifyPackageFile$finapplet_release(pack, result))) {
                    handleFailed.invoke(factory, null);
                    return;
                }

                // Copies with overwrite enabled and an 8 KiB buffer, so the file lands at the
                // archive path that later offline calls check first.
                FilesKt.copyTo(result, packFile, true, 8 * 1024);
                unzipPackageArchiveFile(pack, packFile, callback);
                // The record is cleared only after unzipping has been started, with a null error,
                // so the request stays marked as handled until then.
                factory.removePackageHandle$finapplet_release(pack, null, callback);
            }

            // Progress from the offline factory is not forwarded; the caller sees only the unzip
            // milestones.
            @Override
            public void onProgress(int progress, @Nullable String info) {}

            @Override
            public void onError(int code, @Nullable String error) {
                handleFailed.invoke(factory, error);
            }
        });
    }

    // Fetches every package from bundled assets and calls onResult with true once all have
    // finished, failures included, because errors count as completions too. With an empty list no
    // callback ever runs, so onResult is not invoked.
    public final void getLocalAssetsPackages(@NotNull List<Package> packages, @NotNull Function1<? super Boolean, Unit> onResult) {
        int total = packages.size();
        Ref.IntRef counter = new Ref.IntRef();
        counter.element = 0;
        // All per-package callbacks share this one action and, through it, the one counter.
        final BatchCompletionAction completion = new BatchCompletionAction(counter, total, onResult);
        for (Package pack : packages) {
            getLocalAssetsPackage(pack, new FinCallback<Package>() {
                @Override
                public void onSuccess(@Nullable Package result) {
                    FinAppTrace.d(TAG, "getLocalAssetsPackage onSuccess " + result);
                    completion.onItemCompleted();
                }

                @Override
                public void onError(int code, @Nullable String error) {
                    FinAppTrace.e(TAG, "getLocalAssetsPackage onError " + code + ", " + error);
                    completion.onItemCompleted();
                }

                @Override
                public void onProgress(int progress, @Nullable String info) {
                    FinAppTrace.d(TAG, "getLocalAssetsPackage onProgress " + progress + ", " + info);
                }
            });
        }
    }

    // Counts finished items on a shared IntRef and fires the result once the count equals the
    // total.
    private static final class BatchCompletionAction implements Function0<Unit> {
        private final Ref.IntRef counter;
        private final int total;
        private final Function1<? super Boolean, Unit> onResult;

        BatchCompletionAction(Ref.IntRef counter, int total, Function1<? super Boolean, Unit> onResult) {
            this.counter = counter;
            this.total = total;
            this.onResult = onResult;
        }

        @Override
        public Unit invoke() {
            onItemCompleted();
            return Unit.INSTANCE;
        }

        public final void onItemCompleted() {
            counter.element++;
            // The exact equality makes the result fire once; a later call would move the count
            // past the total and fire nothing.
            if (counter.element == total) {
                onResult.invoke(true);
            }
        }
    }

    // Bundled-asset route. An unpacked package succeeds at once. Otherwise the asset named after
    // the package plus ".zip" is copied to the archive path when no archive is there, and then
    // unzipped. Any exception from opening or copying ends in error -1 with the exception's
    // message.
    private void getLocalAssetsPackage(Package pack, FinCallback<Package> callback) {
        String name = pack.getName();
        if (isPackageExists(name == null ? "" : name)) {
            // Ready
            callback.onSuccess(pack);
            return;
        }

        File packFile = getPackageArchiveFile(pack);
        if (!packFile.exists()) {
            try {
                // The asset name always uses the package name, even when getPackageArchiveFile
                // writes to a custom filename.
                String packageFileName = pack.getName() + ".zip";
                InputStream stream = activity.getAssets().open(packageFileName);
                FileUtils.copyStreamToFile(stream, packFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError(-1, e.getLocalizedMessage());
                return;
            }
        }
        // Runs also when the archive already existed, since the package was not found unpacked
        // above.
        unzipPackageArchiveFile(pack, packFile, callback);
    }

    // Sends progress 1, then unzips into the shared source directory. The archive's
    // "__subPackageConfig.json" is renamed per package, so "sub1" yields
    // "sub1_subPackageConfig.json" and packages do not overwrite each other's config.
    private void unzipPackageArchiveFile(Package pack, File file, FinCallback<Package> callback) {
        callback.onProgress(1, "unzipPackageArchiveFile start");
        unzipPackage(pack, file, getSourceDir(), MapsKt.mapOf(
                TuplesKt.to("__subPackageConfig.json", Companion.getSubPackageConfigJsonFileName(pack))
        ), new PackageUnzipCallback(callback, pack));
    }

    // Sends 103 before extraction; UnzipFileCallback later sends 104 and success, or error -1. The
    // package label is derived the same way as on the download route.
    private void unzipPackage(Package pack, File file, File outputDir, Map<String, String> renameFiles, FinCallback<Object> callback) {
        String root = pack.getRoot();
        String packPath = UrlUtils.getOrDefault(pack.getName(), root == null ? "" : root);
        callback.onProgress(103, packPath);
        String fileName = file.getName();
        // The third argument is a value that HashUtils.hash derives from the app id, so the same
        // app always passes the same value to ZipUtil.
        ZipUtil.unzipFile(
                file.getAbsolutePath(),
                outputDir.getAbsolutePath(),
                HashUtils.hash("miniprogram" + getAppInfo().getAppId()),
                renameFiles,
                new UnzipFileCallback(fileName, callback, packPath));
    }

    // Background fetch driven by the preload rule for the given path. Nothing happens in offline
    // mode, without a package list, without a rule, or when no listed name or root matches a
    // package. Otherwise the package names are announced, an optional Wi-Fi requirement is
    // checked, and each package is fetched, with one summary message once all have finished.
    public final void checkPreDownloadSubpackages(@Nullable String path) {
        FinAppTrace.d(TAG, "checkPreDownloadSubpackages " + path);
        if (AppletRuntime.Companion.getInstance().isOfflineMode()) {
            return;
        }

        if (!hasPackages()) {
            return;
        }

        AppConfig.PreloadRuleItem preloadRuleItem = getAppConfig().getPreloadRuleItem(path);
        FinAppTrace.d(TAG, "checkPreDownloadSubpackages preloadRuleItem : " + preloadRuleItem);
        if (preloadRuleItem == null) {
            return;
        }

        List<String> packagesNameOrRoot = preloadRuleItem.getPackages();
        if (packagesNameOrRoot == null || packagesNameOrRoot.isEmpty()) {
            return;
        }

        ArrayList<Package> needDownloadPackages = new ArrayList<>();
        for (String nameOrRoot : packagesNameOrRoot) {
            // Entries that match no package are dropped without a message, so total counts only
            // known packages.
            Package pack = getPackageByNameOrRoot(nameOrRoot);
            if (pack != null) {
                needDownloadPackages.add(pack);
            }
        }
        FinAppTrace.d(TAG, "checkPreDownloadSubpackages preDownloadPackages : " + needDownloadPackages);

        int total = needDownloadPackages.size();
        if (total < 1) {
            return;
        }

        PreloadSubpackageHandler handler = new PreloadSubpackageHandler(this);
        // A negative limit means no truncation, so two packages give a message like "sub1, sub2".
        handler.onPreloadSubpackage(CollectionsKt.joinToString(needDownloadPackages, ", ", "", "", -1, "...",
                PackageNameMapper.INSTANCE));

        // Only the value "wifi" restricts the network; any other value or none lets the fetch go
        // ahead.
        if (Intrinsics.areEqual(preloadRuleItem.getNetwork(), "wifi")) {
            if (!NetworkUtils.isWifiConnected(activity)) {
                FinAppTrace.d(TAG, "checkPreDownloadSubpackages current network is not WiFi");
                // The message text is fixed and does not describe the actual network type.
                handler.onPreloadSubpackage("fail: network type does not match, '4g' !== 'wifi'");
                return;
            }
        }

        ArrayList<String> successList = new ArrayList<>();
        ArrayList<String> failList = new ArrayList<>();
        PreloadResultReporter reporter = new PreloadResultReporter(successList, failList, total, handler);
        // Uses the normal getPackage route, so a package whose archive is already current is not
        // downloaded again.
        for (Package pack : needDownloadPackages) {
            String name = pack.getName();
            if (name == null) {
                name = pack.getRoot();
            }
            if (name == null) {
                name = "";
            }
            getPackage(pack, new SubpackageResultCallback(name, reporter));
        }
    }

    // Collects results per package and sends one summary when as many results as packages have
    // arrived. With a total of 2, "sub1" succeeding and "sub2" failing give "sub1 success; sub2
    // fail".
    private static final class PreloadResultReporter implements Function2<String, Boolean, Unit> {
        private final ArrayList<String> successList;
        private final ArrayList<String> failList;
        private final int total;
        private final PreloadSubpackageHandler handler;

        PreloadResultReporter(ArrayList<String> successList, ArrayList<String> failList, int total,
                PreloadSubpackageHandler handler) {
            this.successList = successList;
            this.failList = failList;
            this.total = total;
            this.handler = handler;
        }

        @Override
        public Unit invoke(String packName, Boolean success) {
            if (success) {
                successList.add(packName);
            } else {
                failList.add(packName);
            }

            // Results that arrive before the last one only add to the lists.
            if (successList.size() + failList.size() < total) {
                return Unit.INSTANCE;
            }

            if (successList.isEmpty()) {
                handler.onPreloadSubpackage(
                        CollectionsKt.joinToString(failList, ", ", "", "", -1, "...", null) + " fail");
            } else if (failList.isEmpty()) {
                handler.onPreloadSubpackage(
                        CollectionsKt.joinToString(successList, ", ", "", "", -1, "...", null) + " success");
            } else {
                handler.onPreloadSubpackage(
                        CollectionsKt.joinToString(successList, ", ", "", "", -1, "...", null) + " success; "
                                + CollectionsKt.joinToString(failList, ", ", "", "", -1, "...", null) + " fail");
            }
            return Unit.INSTANCE;
        }
    }

    // Forwards preload messages to the page layer on the UI thread as JSON of the form {"msg":
    // ...} under the event name "onPreloadSubpackages".
    private static final class PreloadSubpackageHandler implements Function1<String, Unit> {
        private final PackageManager manager;

        PreloadSubpackageHandler(PackageManager manager) {
            this.manager = manager;
        }

        public final void onPreloadSubpackage(@NotNull final String msg) {
            manager.activity.runOnUiThread(() -> {
                try {
                    String params = new JSONObject()
                            .put("msg", msg)
                            .toString();
                    manager.activity.subscribeHandler("onPreloadSubpackages", params, 0, null);
                } catch (Throwable thrown) {
                    // Any failure from building the JSON or from subscribeHandler leaves the
                    // UI-thread task as the same throwable.
                    throw PreloadSubpackageHandler.<RuntimeException>rethrow(thrown);
                }
            });
        }

        /**
         * Lets the handler be used as a plain one-argument function; it behaves like
         * onPreloadSubpackage.
         */
        @Override
        public Unit invoke(String msg) {
            onPreloadSubpackage(msg);
            return Unit.INSTANCE;
        }

        // Rethrows the original throwable, checked or not, without wrapping it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    // Reports only success or failure per package under a fixed label; error codes, messages and
    // progress are dropped.
    private static final class SubpackageResultCallback implements FinCallback<Package> {
        private final String name;
        private final PreloadResultReporter reporter;

        SubpackageResultCallback(String name, PreloadResultReporter reporter) {
            this.name = name;
            this.reporter = reporter;
        }

        @Override
        public void onSuccess(@Nullable Package result) {
            reporter.invoke(name, true);
        }

        @Override
        public void onError(int code, @Nullable String error) {
            reporter.invoke(name, false);
        }

        @Override
        public void onProgress(int progress, @Nullable String info) {
        }
    }

    // Labels a package by its name, then its root, then "", matching the labels used for the
    // preload results.
    private static final class PackageNameMapper implements Function1<Package, CharSequence> {
        static final PackageNameMapper INSTANCE = new PackageNameMapper();

        @NotNull
        @Override
        public CharSequence invoke(@NotNull Package pack) {
            String name = pack.getName();
            if (name == null) {
                name = pack.getRoot();
            }
            return name == null ? "" : name;
        }
    }

    // Wraps a single app or independent package in a one-element list; any error code becomes -3,
    // while the message is kept.
    private static final class PackageCallbackWrapper implements FinCallback<Package> {
        private final FinCallback<List<Package>> callback;
        private final Package pack;

        PackageCallbackWrapper(FinCallback<List<Package>> callback, Package pack) {
            this.callback = callback;
            this.pack = pack;
        }

        @Override
        public void onSuccess(@Nullable Package result) {
            List<Package> list = new ArrayList<>();
            list.add(pack);
            callback.onSuccess(list);
        }

        @Override
        public void onError(int code, @Nullable String error) {
            callback.onError(-3, error);
        }

        @Override
        public void onProgress(int progress, @Nullable String info) {
            callback.onProgress(progress, info);
        }
    }

    // Turns the untyped unzip completion into a success that carries this package; error codes and
    // progress pass through unchanged.
    private static final class PackageUnzipCallback implements FinCallback<Object> {
        private final FinCallback<Package> callback;
        private final Package pack;

        PackageUnzipCallback(FinCallback<Package> callback, Package pack) {
            this.callback = callback;
            this.pack = pack;
        }

        @Override
        public void onSuccess(@Nullable Object result) {
            callback.onSuccess(pack);
        }

        @Override
        public void onError(int code, @Nullable String error) {
            callback.onError(code, error);
        }

        @Override
        public void onProgress(int progress, @Nullable String info) {
            callback.onProgress(progress, info);
        }
    }

    // Bridges ZipUtil's callback: success sends 104 before the completion, and any failure is
    // reported as -1 with the unzip message.
    private static final class UnzipFileCallback implements UnzipCallback {
        private final String fileName;
        private final FinCallback<Object> callback;
        private final String packPath;

        UnzipFileCallback(String fileName, FinCallback<Object> callback, String packPath) {
            this.fileName = fileName;
            this.callback = callback;
            this.packPath = packPath;
        }

        @Override
        public void onStarted() {
            FinAppTrace.d(TAG, "unzipFile onStarted " + fileName);
        }

        @Override
        public void onSuccess() {
            FinAppTrace.d(TAG, "unzipFile onSuccess " + fileName);
            callback.onProgress(104, packPath);
            callback.onSuccess(null);
        }

        @Override
        public void onFailure(@Nullable String error) {
            FinAppTrace.d(TAG, "unzipFile onFailure " + fileName + " : " + error);
            callback.onError(-1, error);
        }
    }

    // A single stateless instance is reused; each run asks the runtime's launch handler to start
    // up.
    private static final class StartupRunnable implements Runnable {
        static final StartupRunnable INSTANCE = new StartupRunnable();

        @Override
        public void run() {
            AppletRuntime.Companion.getInstance().getLaunchHandler().onStartup();
        }
    }

    // Each call returns a new empty set, and each manager's lazy calls it once, so no two managers
    // share state.
    private static final class LoadedPackageJssFactory implements Function0<HashSet<String>> {
        static final LoadedPackageJssFactory INSTANCE = new LoadedPackageJssFactory();

        @NotNull
        @Override
        public HashSet<String> invoke() {
            return new HashSet<>();
        }
    }

    // Shared by unzipPackageArchiveFile, which renames into this name, and getPackage, which
    // deletes that file before a new download.
    public static final class Companion {

        private Companion() {}

        @NotNull
        public final String getSubPackageConfigJsonFileName(@NotNull Package pack) {
            return pack.getName() + "_subPackageConfig.json";
        }
    }
}
