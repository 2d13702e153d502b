package com.syvonix.lib.applet.main.state.download;

import com.syvonix.lib.applet.appinfo.FinAppInfoManager;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.event.IFinAppletEventCallback;
import com.syvonix.lib.applet.modules.callback.FinSimpleCallback;
import com.syvonix.lib.applet.rest.model.ApiError;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.display.MainHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.Collection;

public final class FinAppletCheckUpdateState extends FinAppletDownloadState {
    private final FinApplet applet;
    private static final String CHECK_UPDATE_NAME = "CheckUpdateState";

    static {
        new Companion();
    }
    
    public FinAppletCheckUpdateState(@NotNull FinAppHomeActivity activity, @NotNull FinAppInfo appInfo,
            @NotNull FinApplet local, @NotNull IFinAppletEventCallback finAppletEventCallback) {
        super(activity, appInfo, finAppletEventCallback);
        this.applet = local;
    }

    private final void startAppThenCheckUpdate() {
        FinAppTrace.d(CHECK_UPDATE_NAME, "startAppThenCheckUpdate start");
        AppletInfoCallback callback = new AppletInfoCallback(this);
        getAppInfo().setAppId(applet.getId());
        getAppInfo().setCodeId(applet.getCodeId());
        getAppInfo().setAppType(applet.getAppletType());
        getAppInfo().setUserId(applet.getDeveloper());
        getAppInfo().setDeveloperStatus(applet.getDeveloperStatus());
        getAppInfo().setAppPath(applet.getPath());
        getAppInfo().setAppAvatar(applet.getIcon());
        getAppInfo().setAppDescription(applet.getDescription());
        getAppInfo().setAppTitle(applet.getName());
        getAppInfo().setAppThumbnail(applet.getThumbnail());
        getAppInfo().setAppVersion(applet.getVersion());
        getAppInfo().setAppVersionDescription(applet.getVersionDescription());
        getAppInfo().setSequence(applet.getSequence());
        getAppInfo().setGrayVersion(applet.getInGrayRelease());
        getAppInfo().setGroupId(applet.getGroupId());
        getAppInfo().setGroupName(applet.getGroupName());
        getAppInfo().setInfo(applet.getInfo());
        getAppInfo().setFrameworkVersion(applet.getFrameworkVersion());
        getAppInfo().setCreatedBy(applet.getCreatedBy());
        getAppInfo().setCreatedTime(applet.getCreatedTime());
        getAppInfo().setMd5(applet.getFileMd5());
        getAppInfo().setPackages(applet.getPackages());
        getAppInfo().setWechatLoginInfo(applet.getWechatLoginInfo());
        FinAppTrace.d(CHECK_UPDATE_NAME, "startAppThenCheckUpdate BEFORE onSyncDownloadedAppletInfo");
        onSyncDownloadedAppletInfo(getAppInfo());
        FinAppTrace.d(CHECK_UPDATE_NAME, "startAppThenCheckUpdate AFTER onSyncDownloadedAppletInfo");
        addUsedApplet(applet);
        // Check for a newer version shortly after the local copy has been started
        MainHandler.getHandler().postDelayed(new CheckUpdateRunnable(this, callback), 500L);
    }
    
    private final void onSyncDownloadedAppletInfo(FinAppInfo appInfo) {
        updateFinAppInfo(appInfo, () -> {
            getFinAppletEventCallback().onGetAppletInfoSuccess(false, false);
            getFinAppletEventCallback().onDownloadAppletSuccess(false);
            return Unit.INSTANCE;
        });
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        startAppThenCheckUpdate();
    }
    
    @Override
    public void onDownloadAppletFailure(@NotNull String title, @NotNull String message) {
        getFinAppletEventCallback().onDownloadAppletFailure(true, title, message);
    }
    
    private final void onGetAppletInfoFailureApi(String errorTitle, String errorMsg) {
        getFinAppletEventCallback().onGetAppletInfoFailure(true, errorTitle, errorMsg);
    }
    
    private final void onGetAppletInfoSuccess(FinAppInfo appInfo, boolean hasNewVersion) {
        updateFinAppInfo(appInfo, () -> {
            getFinAppletEventCallback().onGetAppletInfoSuccess(true, hasNewVersion);
            return Unit.INSTANCE;
        });
    }
    
    @Override
    public void onDownloadAppletSuccess(@NotNull FinAppInfo finAppInfo) {
        getAppletContainer().startApplet(finAppInfo);
        getFinAppletEventCallback().onDownloadAppletSuccess(true);
    }
    
    static final class AppletInfoCallback extends Lambda<Unit> implements Function1<FinApplet, Unit> {
        final FinAppletCheckUpdateState outer;
        
        @Override
        public Unit invoke(FinApplet applet) {
            applyAppletInfo(applet);
            return Unit.INSTANCE;
        }
        
        public final void applyAppletInfo(@NotNull FinApplet result) {
            outer.applet.setId(result.getId());
            outer.applet.setDescription(result.getDescription());
            outer.applet.setAppletType(result.getAppletType());
            outer.applet.setDeveloper(result.getDeveloper());
            outer.applet.setDeveloperStatus(result.getDeveloperStatus());
            outer.applet.setGroupId(result.getGroupId());
            outer.applet.setGroupName(result.getGroupName());
            outer.applet.setIcon(result.getIcon());
            outer.applet.setInfo(result.getInfo());
            outer.applet.setName(result.getName());
            outer.applet.setThumbnail(result.getThumbnail());
            outer.applet.setTimeLastUsed(result.getTimeLastUsed());
            outer.applet.setUrl(result.getUrl());
            outer.applet.setTimeLastUsed(System.currentTimeMillis());
            outer.applet.setVersion(result.getVersion());
            outer.applet.setVersionDescription(result.getVersionDescription());
            outer.applet.setSequence(result.getSequence());
            FinApplet localApplet = outer.applet;
            String fileMd5 = result.getFileMd5();
            localApplet.setFileMd5(fileMd5 == null ? "" : fileMd5);
            outer.applet.setApiUrl(result.getApiUrl());
            outer.applet.setFrameworkVersion(result.getFrameworkVersion());
            outer.applet.setInGrayRelease(result.getInGrayRelease());
            outer.applet.setPath(result.getPath());
            outer.applet.setNeedCrt(result.getNeedCrt());
            outer.applet.setPackages(result.getPackages());
            outer.applet.setCreatedBy(result.getCreatedBy());
            outer.applet.setCreatedTime(result.getCreatedTime());
            outer.applet.setWechatLoginInfo(result.getWechatLoginInfo());
            CharSequence hashcode = result.getHashcode();
            if (hashcode != null && hashcode.length() != 0) {
                outer.applet.setHashcode(result.getHashcode());
            }
            outer.saveApplet(outer.applet);
        }
        
        AppletInfoCallback(FinAppletCheckUpdateState outer) {
            super(1);
            this.outer = outer;
        }
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
    static final class CheckUpdateRunnable implements Runnable {
        final AppletInfoCallback callback;
        final FinAppletCheckUpdateState outer;
        
        @Override
        public final void run() {
            String appId = outer.getAppInfo().getAppId();
            String id = appId != null ? appId : "";
            outer.getFinAppletEventCallback().onAppletEvent("get_applet_info_start", false);
            FinAppInfoManager appInfoManager = outer.getFinAppInfoManager();
            String appType = outer.getAppInfo().getAppType();
            appInfoManager.getGrayAppletVersion(id, appType != null ? appType : "",
                    Integer.valueOf(outer.getAppInfo().getSequence()), outer.applet,
                    outer.getAppInfo().getGrayAppletVersionConfigs(), new AppletInfoSuccessHandler(this),
                    new AppletInfoErrorHandler(this));
        }
        
        CheckUpdateRunnable(FinAppletCheckUpdateState outer, AppletInfoCallback callback) {
            super();
            this.outer = outer;
            this.callback = callback;
        }
        static final class AppletInfoSuccessHandler extends Lambda<Unit> implements Function1<FinApplet, Unit> {
            final CheckUpdateRunnable outer;
            
            @Override
            public Unit invoke(FinApplet applet) {
                handleAppletInfo(applet);
                return Unit.INSTANCE;
            }
            
            public final void handleAppletInfo(@NotNull FinApplet result) {
                FinAppTrace.d(CHECK_UPDATE_NAME, "startAppThenCheckUpdate getAppletInfo onSuccess");
                outer.outer.getFinAppletEventCallback().onAppletEvent("get_applet_info_done", false);
                outer.outer.getAppInfo().setInfo(result.getInfo());
                outer.outer.applet.setId(result.getId());
                outer.outer.applet.setDescription(result.getDescription());
                outer.outer.applet.setAppletType(result.getAppletType());
                outer.outer.applet.setDeveloper(result.getDeveloper());
                outer.outer.applet.setDeveloperStatus(result.getDeveloperStatus());
                outer.outer.applet.setGroupId(result.getGroupId());
                outer.outer.applet.setGroupName(result.getGroupName());
                outer.outer.applet.setIcon(result.getIcon());
                outer.outer.applet.setInfo(result.getInfo());
                outer.outer.applet.setName(result.getName());
                outer.outer.applet.setThumbnail(result.getThumbnail());
                outer.outer.applet.setTimeLastUsed(result.getTimeLastUsed());
                outer.outer.applet.setUrl(result.getUrl());
                outer.outer.applet.setVersionDescription(result.getVersionDescription());
                outer.outer.applet.setApiUrl(result.getApiUrl());
                outer.outer.applet.setInGrayRelease(result.getInGrayRelease());
                outer.outer.applet.setNeedCrt(result.getNeedCrt());
                outer.outer.applet.setCreatedBy(result.getCreatedBy());
                outer.outer.applet.setCreatedTime(result.getCreatedTime());
                outer.outer.applet.setWechatLoginInfo(result.getWechatLoginInfo());
                // Decide whether the remote applet differs from the local copy
                Collection<?> packages = outer.outer.applet.getPackages();
                boolean localPackagesEmpty = packages == null || packages.isEmpty();
                boolean hasNewVersion;
                if (localPackagesEmpty) {
                    Collection<?> resultPackages = result.getPackages();
                    if (!(resultPackages == null || resultPackages.isEmpty())
                            || !Intrinsics.areEqual(outer.outer.applet.getVersion(), result.getVersion())
                            || outer.outer.applet.getSequence() != result.getSequence()) {
                        hasNewVersion = true;
                    } else {
                        String fileMd5 = outer.outer.applet.getFileMd5();
                        if (!Intrinsics.areEqual(fileMd5 != null ? fileMd5 : "", result.getFileMd5())
                                || !Intrinsics.areEqual(outer.outer.applet.getFileMd5(),
                                FileUtils.getMd5(new File(outer.outer.applet.getPath())))) {
                            hasNewVersion = true;
                        } else {
                            hasNewVersion = false;
                        }
                    }
                } else {
                    Collection<?> resultPackages = result.getPackages();
                    if (resultPackages == null || resultPackages.isEmpty()
                            || !Intrinsics.areEqual(outer.outer.applet.getVersion(), result.getVersion())
                            || outer.outer.applet.getSequence() != result.getSequence()) {
                        hasNewVersion = true;
                    } else {
                        String fileMd5 = outer.outer.applet.getFileMd5();
                        if (!Intrinsics.areEqual(fileMd5 != null ? fileMd5 : "", result.getFileMd5())) {
                            hasNewVersion = true;
                        } else {
                            hasNewVersion = false;
                        }
                    }
                }
                CharSequence hashcode = result.getHashcode();
                if (hashcode != null && hashcode.length() != 0 && !hasNewVersion) {
                    outer.outer.applet.setHashcode(result.getHashcode());
                }
                outer.outer.saveApplet(outer.outer.applet);
                if (hasNewVersion) {
                    outer.outer.onGetAppletInfoSuccess(outer.outer.getAppInfo(), true);
                } else {
                    FinAppTrace.d(CHECK_UPDATE_NAME, "The applet already exists, it does not need to be updated");
                    outer.outer.onGetAppletInfoSuccess(outer.outer.getAppInfo(), false);
                }
                outer.outer.getFrameworkManager().getFramework(result, false,
                        new FrameworkInfoHandler(this, result, hasNewVersion), FrameworkFailureLogger.INSTANCE);
            }
            
            AppletInfoSuccessHandler(CheckUpdateRunnable outer) {
                super(1);
                this.outer = outer;
            }
            static final class FrameworkInfoHandler extends Lambda<Unit> implements Function1<FrameworkInfo, Unit> {
                final FinApplet applet;
                final boolean hasNewVersion;
                final AppletInfoSuccessHandler outer;
                
                @Override
                public Unit invoke(FrameworkInfo frameworkInfo) {
                    handleFrameworkInfo(frameworkInfo);
                    return Unit.INSTANCE;
                }
                
                public final void handleFrameworkInfo(@NotNull FrameworkInfo frameworkInfo) {
                    String version = frameworkInfo.getVersion();
                    FrameworkUpdateAction updateAction = new FrameworkUpdateAction(this, version, frameworkInfo);
                    FrameworkFileCallback fileCallback = new FrameworkFileCallback(this, version);
                    FrameworkErrorCallback errorCallback = new FrameworkErrorCallback(this, updateAction);
                    if (hasNewVersion) {
                        Collection<?> packages = applet.getPackages();
                        if (packages == null || packages.isEmpty()) {
                            outer.outer.outer.getFinAppletEventCallback().onAppletEvent("download_applet_start", false);
                            outer.outer.outer.getFinAppDownloader().downloadApplet(applet,
                                    new AppletDownloadCallback(this, version, fileCallback, errorCallback));
                        } else {
                            FinAppletDownloadState state = outer.outer.outer;
                            state.downloadSubpackage(applet, state.getAppInfo().getStartParams(),
                                    new PreDownloadCallback(fileCallback, errorCallback));
                        }
                    } else {
                        updateAction.execute();
                    }
                    if (applet.getNeedCrt()) {
                        FinAppletDownloadState state = outer.outer.outer;
                        String groupId = applet.getGroupId();
                        state.getDomainCrts(groupId);
                    } else {
                        FinAppletDownloadState state = outer.outer.outer;
                        String groupId = applet.getGroupId();
                        state.clearDomainCrts(groupId);
                    }
                }
                
                FrameworkInfoHandler(AppletInfoSuccessHandler outer, FinApplet applet, boolean hasNewVersion) {
                    super(1);
                    this.outer = outer;
                    this.applet = applet;
                    this.hasNewVersion = hasNewVersion;
                }
                
                static final class FrameworkErrorCallback extends Lambda<Unit> implements Function1<String, Unit> {
                    final FrameworkUpdateAction action;
                    final FrameworkInfoHandler outer;
                    
                    @Override
                    public Unit invoke(String error) {
                        onFrameworkDownloadError(error);
                        return Unit.INSTANCE;
                    }
                    
                    public final void onFrameworkDownloadError(@NotNull String error) {
                        action.execute();
                        outer.outer.outer.outer.onDownloadAppletFailure(error, error);
                    }
                    
                    FrameworkErrorCallback(FrameworkInfoHandler outer, FrameworkUpdateAction action) {
                        super(1);
                        this.outer = outer;
                        this.action = action;
                    }
                }
                
                static final class FrameworkFileCallback extends Lambda<Unit> implements Function1<File, Unit> {
                    final FrameworkInfoHandler outer;
                    final String version;
                    
                    @Override
                    public Unit invoke(File file) {
                        applyDownloadedFile(file);
                        return Unit.INSTANCE;
                    }
                    
                    public final void applyDownloadedFile(@Nullable File file) {
                        outer.applet.setFrameworkVersion(version);
                        outer.applet.setTimeLastUsed(System.currentTimeMillis());
                        if (file != null) {
                            outer.applet.setPath(file.getAbsolutePath());
                        }
                        FrameworkInfoHandler handler = outer;
                        handler.outer.outer.callback.applyAppletInfo(handler.applet);
                        FinAppletCheckUpdateState state = outer.outer.outer.outer;
                        state.getAppInfo().setAppPath(state.applet.getPath());
                        state.getAppInfo().setAppVersion(state.applet.getVersion());
                        state.getAppInfo().setMd5(state.applet.getFileMd5());
                        state.getAppInfo().setSequence(state.applet.getSequence());
                        state.getAppInfo().setFrameworkVersion(state.applet.getFrameworkVersion());
                        state.getAppInfo().setPackages(state.applet.getPackages());
                        state.onDownloadAppletSuccess(state.getAppInfo());
                        FinAppletCheckUpdateState checkUpdateState = outer.outer.outer.outer;
                        checkUpdateState.addUsedApplet(checkUpdateState.applet);
                    }
                    
                    FrameworkFileCallback(FrameworkInfoHandler outer, String version) {
                        super(1);
                        this.outer = outer;
                        this.version = version;
                    }
                }
                
                static final class FrameworkUpdateAction extends Lambda<Unit> implements Function0<Unit> {
                    final FrameworkInfo frameworkInfo;
                    final FrameworkInfoHandler outer;
                    final String version;
                    
                    public final void execute() {
                        if (!Intrinsics.areEqual(outer.outer.outer.outer.applet.getFrameworkVersion(), version)) {
                            outer.outer.outer.outer.applet.setFrameworkVersion(frameworkInfo.getVersion());
                            FinAppletCheckUpdateState state = outer.outer.outer.outer;
                            state.saveApplet(state.applet);
                        }
                    }
                    
                    @Override
                    public Unit invoke() {
                        execute();
                        return Unit.INSTANCE;
                    }
                    
                    FrameworkUpdateAction(FrameworkInfoHandler outer, String version, FrameworkInfo frameworkInfo) {
                        super(0);
                        this.outer = outer;
                        this.version = version;
                        this.frameworkInfo = frameworkInfo;
                    }
                }
                
                static final class PreDownloadCallback extends FinSimpleCallback<File> {
                    final FrameworkFileCallback fileCallback;
                    final FrameworkErrorCallback errorCallback;
                    
                    @Override
                    public void onSuccess(@NotNull File result) {
                        FinAppTrace.d(CHECK_UPDATE_NAME, "Pre downloadSubpackage onSuccess");
                        fileCallback.applyDownloadedFile(null);
                    }
                    
                    @Override
                    public void onError(int errorCode, @Nullable String error) {
                        FinAppTrace.d(CHECK_UPDATE_NAME, "Pre downloadSubpackage onError " + errorCode + ", " + error);
                        errorCallback.onFrameworkDownloadError(error == null ? "" : error);
                    }
                    
                    PreDownloadCallback(FrameworkFileCallback fileCallback, FrameworkErrorCallback errorCallback) {
                        super();
                        this.fileCallback = fileCallback;
                        this.errorCallback = errorCallback;
                    }
                }
                
                static final class AppletDownloadCallback implements FinCallback<File> {
                    final FrameworkFileCallback fileCallback;
                    final String version;
                    final FrameworkErrorCallback errorCallback;
                    final FrameworkInfoHandler outer;
                    
                    @Override
                    public void onError(int errorCode, @NotNull String error) {
                        errorCallback.onFrameworkDownloadError(error);
                    }
                    
                    @Override
                    public void onProgress(int progress, @NotNull String error) {
                    }
                    
                    @Override
                    public void onSuccess(@NotNull File file) {
                        outer.outer.outer.outer.getFinAppletEventCallback().onAppletEvent("download_applet_done", false);
                        FinAppTrace.d(CHECK_UPDATE_NAME,
                                "startAppThenCheckUpdate after update download framework.version=" + version);
                        fileCallback.applyDownloadedFile(file);
                    }
                    
                    AppletDownloadCallback(FrameworkInfoHandler outer, String version, FrameworkFileCallback fileCallback, FrameworkErrorCallback errorCallback) {
                        super();
                        this.outer = outer;
                        this.version = version;
                        this.fileCallback = fileCallback;
                        this.errorCallback = errorCallback;
                    }
                }
            }
        }
        
        static final class AppletInfoErrorHandler extends Lambda<Unit> implements Function1<ApiError, Unit> {
            final CheckUpdateRunnable outer;
            
            @Override
            public Unit invoke(ApiError error) {
                handleAppletInfoError(error);
                return Unit.INSTANCE;
            }
            
            public final void handleAppletInfoError(@NotNull ApiError it) {
                FinAppTrace.e(CHECK_UPDATE_NAME,
                        "startAppThenCheckUpdate startApp local not null getAppletInfo error : " + it.getError() + " & "
                        + it.getErrorMsg());
                if (NumberUtils.isEqual(Integer.valueOf(it.getErrorCode()), Integer.valueOf(4))
                        || NumberUtils.isEqual(Integer.valueOf(it.getErrorCode()), Integer.valueOf(5))) {
                    FinAppletCheckUpdateState state = outer.outer;
                    state.onGetAppletInfoFailureApi(it.getErrorTitle(state.getActivity()), it.getErrorMsg());
                }
            }
            
            AppletInfoErrorHandler(CheckUpdateRunnable outer) {
                super(1);
                this.outer = outer;
            }
        }
    }
    
    static final class FrameworkFailureLogger extends Lambda<Unit> implements Function1<String, Unit> {
        public static final FrameworkFailureLogger INSTANCE = new FrameworkFailureLogger();
        
        @Override
        public Unit invoke(String failureInfo) {
            logFailure(failureInfo);
            return Unit.INSTANCE;
        }
        
        public final void logFailure(@NotNull String failureInfo) {
            FinAppTrace.d(CHECK_UPDATE_NAME, "getFramework failed : " + failureInfo);
        }
        
        FrameworkFailureLogger() {
            super(1);
        }
    }
}
