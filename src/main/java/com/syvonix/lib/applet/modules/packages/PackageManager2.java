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
public interface PackageManager2 {

    boolean hasPackages();

    Package getPackageByPagePath(String pagePath);

    Package getAppPackage();

    void getPackages(String path, FinCallback<List<Package>> callback);

    void getLocalAssetsPackages(List<Package> packages, Function1<? super Boolean, Unit> onResult);

    void checkPreDownloadSubpackages(String path);

    File getSourceDir();

    boolean isPackageJsLoaded(String packageJs);

    void onPackageJsLoad(String packageJs);

    void onPackageJssLoad(List<String> packageJss);
}
