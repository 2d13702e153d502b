package com.syvonix.lib.applet.modules.packages;

import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.rest.model.Package;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The running applet's packages (its main package and subpackages) as the service, the pages and
 * the sync read them; PackageManager does the work, the applet screen hands it to AppletRuntime.
 */
public interface IPackageManager {

    boolean hasPackages();

    /** Whether the applet comes in packages (AppService's name of hasPackages). */
    default boolean isSubpackageEnabled() {
        return hasPackages();
    }

    Package getPackageByPagePath(String pagePath);

    Package getAppPackage();

    void getPackages(String path, FinCallback<List<Package>> callback);

    void getLocalAssetsPackages(List<Package> packages, Function1<? super Boolean, Unit> onResult);

    void checkPreDownloadSubpackages(String path);

    File getSourceDir();

    boolean isPackageJsLoaded(String packageJs);

    void onPackageJsLoad(String packageJs);

    void onPackageJssLoad(List<String> packageJss);

    /** Where a package's list of scripts (its "links") lies in the source dir once unzipped. */
    final class PreloadSubpackageHandler {

        private PreloadSubpackageHandler() {
        }

        /** Each package's __subPackageConfig.json is unzipped as (name)_subPackageConfig.json. */
        public static String getLinksFileName(Package pack) {
            return pack.getName() + "_subPackageConfig.json";
        }
    }
}
