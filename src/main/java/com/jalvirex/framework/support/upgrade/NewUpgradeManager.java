/*
 * Checks for a newer app version, then downloads and installs it either as a native APK or as a
 * zipped H5 resource bundle. A check response reaches mUpgradeInfoListener, which posts to the
 * initializer's handler, parses the first result and passes it to startUpgradeProcessor. That
 * method sets the shared type, mode and URL fields that later download callbacks, dialogs and
 * install steps read. DownloadManager events reach mDownloadListener, which updates dialogs and,
 * when a download finishes, calls installUpgradeFile. Every dialog goes first to the
 * OnUserDefineDialog callback, and the default dialog manager draws only when that callback
 * returns true.
 */
package com.jalvirex.framework.support.upgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.android.thinkive.framework.ProjectManager;
import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.thinkive.framework.download.DownloadItemBean;
import com.android.thinkive.framework.download.DownloadListener;
import com.android.thinkive.framework.download.DownloadManager;
import com.android.jalvirex.framework.network.CatalogReqService;
import com.android.jalvirex.framework.network.NetWorkService;
import com.android.jalvirex.framework.network.ProtocolType;
import com.android.jalvirex.framework.network.RequestBean;
import com.android.jalvirex.framework.network.ResponseListener;
import com.android.thinkive.framework.network.socket.SocketRequestBean;
import com.android.jalvirex.framework.util.AppUtil;
import com.android.jalvirex.framework.util.FileUtil;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.thinkive.framework.util.JsonParseUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.util.NetWorkUtil;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.jalvirex.framework.support.TKFrameworkSupport;
import com.jalvirex.framework.support.upgrade.UpgradeInfoBean.VersionInfoBean;
import com.jalvirex.framework.support.util.TKHeaderUtil;
import com.jalvirex.framework.support.util.TKNetReqParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 升级管理类
 */

public class NewUpgradeManager implements UpgradeAction {

    //通知网页刷新的广播的Action
    public static final String BROADCAST_H5_UPGRADE_COMPLETE_NOTIFY_REFRESH = "com.jalvirex.android.h5.upgrade.complete.notify.refresh";

    //H5升级完成后是否通知网页刷新
    private boolean isH5ShouldRefresh = true;

    //为true时H5升级线程等待，直到apk中的m.zip解压完成
    private boolean isH5UpgradeWaiting = false;

    /**
     * Type and mode are set for each version by startUpgradeProcessor or
     * startUpgradeProcessorFromH5Info. Mode SILENCE suppresses all download and install dialogs. A
     * null type, from an isH5 value other than 0 or 1, makes installUpgradeFile do nothing.
     */
    private UpgradeType mUpgradeType;
    private UpgradeMode mUpgradeMode;
    /**
     * Callback consulted before each dialog; every setter here falls back to the default manager's
     * dialog when it is given null.
     */
    private OnUserDefineDialog mOnUserDefineDialog;
    private UpgradeDefaultDialogManager mDefaultDialogManager;

    /**
     * Version being upgraded; it is written to preferences only after an H5 install completes its
     * copy step.
     */
    private VersionInfoBean mVersionInfoBean;
    /**
     * Key for every DownloadManager call (start, pause, resume, cancel), so those calls act on the
     * URL of the most recently set version.
     */
    private String mDownloadUrl;
    /**
     * Saved path of the last finished download, read by the public installApkFile().
     */
    private String mFilePath;
    /**
     * Size parsed from a content-length suffix on the URL; used only when the downloader reports a
     * total size of zero or less.
     */
    private long mDownloadFileTotalSize;

    /**
     * Context used to start the installer activity and to send the refresh broadcast.
     */
    private Context currentActivity;
    private DownloadManager mDownloadManager;

    /**
     * Takes its context from the framework initializer and builds the default dialog manager and
     * default callback from it.
     */
    public NewUpgradeManager() {
        if (currentActivity == null) {
            currentActivity = JalvirexInitializer.getInstance().getContext();
            mDefaultDialogManager = new UpgradeDefaultDialogManager(currentActivity);
            mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
        }
        mDownloadManager = DownloadManager.getInstance();
    }

    /**
     * Stores the application context of the given context, falling back to the initializer's
     * context when null is passed.
     */
    public NewUpgradeManager(Context context) {
        if (context != null) {
            currentActivity = context.getApplicationContext();
        } else {
            currentActivity = JalvirexInitializer.getInstance().getContext();
        }
        mDefaultDialogManager = new UpgradeDefaultDialogManager(currentActivity);
        mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();

        mDownloadManager = DownloadManager.getInstance();
    }

    private static NewUpgradeManager mInstance;

    /**
     * Double-checked lazy singleton: whichever getInstance variant runs first picks the
     * constructor, so a context passed to getInstance(Context) later has no effect once the
     * instance exists.
     */
    public static NewUpgradeManager getInstance() {
        if (null == mInstance) {
            synchronized (NewUpgradeManager.class) {
                if (null == mInstance) {
                    mInstance = new NewUpgradeManager();
                }
            }
        }

        return mInstance;
    }

    public static NewUpgradeManager getInstance(Context context) {
        if (null == mInstance) {
            synchronized (NewUpgradeManager.class) {
                if (null == mInstance) {
                    // The first call builds the shared instance from the given context.
                    mInstance = new NewUpgradeManager(context);
                }
            }
        }

        return mInstance;
    }

    /**
     * 执行检查更新流程
     */
    public void checkUpgradeInfo() {
        // Uses the socket server registered under the name SOCKET_ZHYW_URL.
        checkUpgradeInfo("SOCKET_ZHYW_URL", null);
    }

    /**
     * 执行检查更新流程
     */
    public void checkUpgradeInfo(OnUserDefineDialog onUserDefineDialog) {
        checkUpgradeInfo("SOCKET_ZHYW_URL", onUserDefineDialog);
    }

    /**
     * 执行检查更新流程
     */
    public void checkUpgradeInfo(String urlName) {
        checkUpgradeInfo(urlName, null);
    }

    /**
     * 执行检查更新流程
     */
    public void checkUpgradeInfo(String urlName, OnUserDefineDialog onUserDefineDialog) {

        RequestBean requestBean;
        if (TextUtils.isEmpty(urlName)) {
            Log.d("socket server urlName empty!!!,stop check upgrade info!!!");
            return;
        }

        int nameStart = urlName.indexOf("://");
        nameStart = nameStart < 0 ? 0 : nameStart + 3;
        if (urlName.contains("?")) {
            urlName = urlName.substring(nameStart, urlName.indexOf('?'));
        } else {
            urlName = urlName.substring(nameStart);
        }
        requestBean = new SocketRequestBean();
        requestBean.setUrlName(urlName);
        requestBean.setProtocolType(ProtocolType.SOCKET);
        requestBean.setHeader(TKHeaderUtil.getZHYWHeader());

        // Function number passed to initGrayControlParam as the funcNo request parameter.
        String funcNo = "1108001";
        requestBean.setParam(TKNetReqParams.getInstance()
                .initGrayControlParam("funcNo", funcNo).get());

        checkUpgradeInfo(requestBean, onUserDefineDialog);
    }

    /**
     * 执行检查更新流程
     */
    public void checkUpgradeInfo(RequestBean requestBean) {
        checkUpgradeInfo(requestBean, null);
    }

    /**
     * 执行检查更新流程
     */
    public void checkUpgradeInfo(RequestBean requestBean, OnUserDefineDialog onUserDefineDialog) {

        // Returns quietly when there is no network, so no callback runs, not even
        // onCheckErrorResponse.
        if (!NetWorkUtil.isNetworkConnected(JalvirexInitializer.getInstance().getContext())) {
            Log.d("net work  unavailable!!!,stop check upgrade info!!!");
            return;
        }

        // The callback is stored before the request so the response listener and the later
        // download callbacks use it.
        if (onUserDefineDialog == null) {
            mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
        } else {
            mOnUserDefineDialog = onUserDefineDialog;
        }
        NetWorkService.getInstance().request(requestBean, mUpgradeInfoListener);
    }

    /**
     * 通过配置文件方式执行检查更新流程
     */
    public void startUpgradeService() {
        startUpgradeService(null);
    }

    /**
     * 通过配置文件方式执行检查更新流程
     */
    public void startUpgradeService(OnUserDefineDialog onUserDefineDialog) {
        // A catalog value of "0" for update/isOpen turns checking off; any other value goes on to
        // the network check.
        if ("0".equals(ConfigManager.getInstance().getCatalogConfig("update", "isOpen").getValue())) {
            return;
        }

        if (!NetWorkUtil.isNetworkConnected(JalvirexInitializer.getInstance().getContext())) {
            Log.d("net work  unavailable!!!,stop check upgrade info!!!");
            return;
        }

        if (onUserDefineDialog == null) {
            mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
        } else {
            mOnUserDefineDialog = onUserDefineDialog;
        }
        // Requests the catalog named update; the response goes to the same listener as the direct
        // socket check.
        CatalogReqService.with("update").request(mUpgradeInfoListener);
    }

    /**
     * 创建自定义UI
     */
    public void creatUserDialog(OnUserDefineDialog onUserDefineDialog) {
        // Only swaps the dialog callback; it does not start a check.
        if (onUserDefineDialog == null) {
            mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
        } else {
            mOnUserDefineDialog = onUserDefineDialog;
        }
    }

    @Override
    public void startDownload() {
        startDownload(true);
    }

    @Override
    public void startDownload(boolean supportBreakpoint) {
        try {
            // Breakpoint support is turned off for the OPENMALL project ID and on for every other
            // project. The supportBreakpoint argument is passed separately to startDownloadTask.
            mDownloadManager.setSupportBreakpoint(ProjectManager.getProjectId() != ProjectManager.PROJECT_ID_OPENMALL);
            mDownloadManager.setIgnoreTotalSize(false);
            // Any throwable from starting the task is swallowed, and the STARTED dialog below is
            // still raised.
            mDownloadManager.startDownloadTask(mDownloadUrl, mDownloadListener, supportBreakpoint);
        } catch (Throwable throwable) {

        }

        if (mOnUserDefineDialog != null) {
            downloadDialog(null, DownLoadState.STARTED);
        }
    }

    @Override
    public void pauseDownload() {
        // Acts on mDownloadUrl, so it affects whichever download was set up last.
        mDownloadManager.pauseDownload(mDownloadUrl);
    }

    @Override
    public void resumeDownload() {
        mDownloadManager.resumeDownload(mDownloadUrl);
    }

    @Override
    public void cancelDownload() {
        mDownloadManager.cancelDownload(mDownloadUrl);
    }

    /**
     * 安装H5升级文件
     */
    private void installH5File(String filePath) {
        // Unzipping and copying run on the thread pool, not on the caller's thread.
        ThreadManager.getInstance().submit(new H5FileUpgradeThread(filePath));
    }

    private class H5FileUpgradeThread implements Runnable {
        private String h5FileDownloadPath;

        private H5FileUpgradeThread(String h5FileDownloadPath) {
            this.h5FileDownloadPath = h5FileDownloadPath;
        }

        @Override
        public void run() {
            // Polls the shared flag once a second and goes on only after it is cleared; an
            // interrupt is printed and polling continues.
            while (isH5UpgradeWaiting) {
                try {
                    Thread.sleep(1000);
                    Log.i("H5FileUpgradeThread，正在等待apk中的m.zip解压完成。");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            upgradeProcess(h5FileDownloadPath);
        }
    }

    /**
     * 安装升级文件
     */
    private void installUpgradeFile(String filePath) {
        // For H5, extraction runs on a worker thread and the INSTALLING dialog shows at once. For
        // NATIVE, the system installer is launched and any exception is ignored.
        if (mUpgradeType == UpgradeType.H5) {
            installH5File(filePath);
            if (mOnUserDefineDialog != null) {
                installH5Dialog(InstallState.INSTALLING);
            }
        } else if (mUpgradeType == UpgradeType.NATIVE) {
            try {
                installApkFile(filePath);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 安装Apk文件
     */
    private void installApkFile(String filePath) throws Exception {
        // AppUtil builds the install intent from the path; nothing starts when no context is held.
        Intent intent = AppUtil.getInstallIntent(filePath);
        if (currentActivity != null) {
            currentActivity.startActivity(intent);
        }
    }

    /**
     * 自动安装更新文件
     */
    public boolean installApkFile() {
        // Returns false when no download has finished, when the saved file no longer exists, or
        // when launching the installer throws. Otherwise it returns true, including when no
        // context was held.
        boolean result = true;

        if (TextUtils.isEmpty(mFilePath)) {
            result = false;
        } else {
            if (!TextUtils.isEmpty(mFilePath)) {
                File file = new File(mFilePath);
                if (!file.exists()) {
                    result = false;
                } else {
                    try {
                        installApkFile(mFilePath);
                    } catch (Exception ex) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * H5升级进度处理
     */
    private void upgradeProcess(String fileName) {

        // A missing package reports FAILED and stops before any extraction.
        File file = new File(fileName);
        if (!file.exists()) {
            if (mOnUserDefineDialog != null) {
                installH5Dialog(InstallState.FAILED);
            }
            return;
        }

        try {

            // Extracts into the folder that holds the zip, and the www subfolder of that folder is
            // copied next.
            String h5FilePath = file.getParent();
            String unzipPassword = ConfigManager.getInstance().getSystemConfigValue("unZipPwd");
            // With a configured password the password unzip is used. Without one, plain extraction
            // is tried first and the password unzip is the fallback if it throws.
            if (!TextUtils.isEmpty(unzipPassword)) {
                FileUtil.unZip(file, h5FilePath, unzipPassword);
            } else {
                try {
                    FileUtil.upZipFile(file, h5FilePath);
                } catch (Exception e) {
                    FileUtil.unZip(file, h5FilePath, unzipPassword);
                }
            }

            File source = new File(h5FilePath, "www");
            // Copies the www directory into the app's internal files directory.
            FileUtil.copyDirectoryToDirectory(source, JalvirexInitializer.getInstance().getContext().getFilesDir());
            // Version info is saved only after the copy, because an IOException or ZipException
            // above jumps to the FAILED branch first.
            saveVersionInfo(mVersionInfoBean);
            if (mOnUserDefineDialog != null) {
                installH5Dialog(InstallState.SUCCEED);
            }


            // 从更新服务器拿到H5升级包，并完成H5升级后，支持广播通知网页h5Refresh字段设置是否网页需要刷新
            initH5Refresh();
            // The refresh broadcast goes out unless h5Refresh turned the flag off; receivers
            // listen for BROADCAST_H5_UPGRADE_COMPLETE_NOTIFY_REFRESH.
            if (isH5ShouldRefresh) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_H5_UPGRADE_COMPLETE_NOTIFY_REFRESH);
                // Android发送广播主要有两种类型：普通广播（Normal Broadcast）和有序广播
                // 前者是完全异步的，发送之后就无法撤销；但比较高效；
                // 后者是同步的；发送之后，所有接收方按照优先级顺序执行；
                // 接收者可以将数据传递给下一个接受者；可以终止广播的继续发送。
                if (null != currentActivity) {
                    currentActivity.sendBroadcast(broadcastIntent);
                }
            }
            // 完成H5升级，删除保存升级资源的临时文件
            FileUtil.deleteFile(source);

        } catch (IOException e) {
            // Failures report FAILED; the stored version is unchanged when the failure comes
            // before saveVersionInfo.
            e.printStackTrace();
            if (mOnUserDefineDialog != null) {
                installH5Dialog(InstallState.FAILED);
            }
        } catch (ZipException e) {
            e.printStackTrace();
            if (mOnUserDefineDialog != null) {
                installH5Dialog(InstallState.FAILED);
            }
        }
    }

    /**
     * 保存版本信息到SharedPreferences
     */
    private void saveVersionInfo(VersionInfoBean bean) {
        // A null bean leaves the stored versions untouched.
        if (bean == null) {
            return;
        }
        int versionCode = bean.getVersion_code();
        String versionName = bean.getVersion_name();
        // One code and one name are written to both the native and the H5 keys.
        Log.d("save versionCode = " + versionCode + " versionName = " + versionName);
        Context context = JalvirexInitializer.getInstance().getContext();
        //升级完成后，h5版本或原生都升级
        PreferencesUtil.putInt(context, "native_version_code", versionCode);
        PreferencesUtil.putInt(context, "h5_version_code", versionCode);
        PreferencesUtil.putString(context, "native_version_name", versionName);
        PreferencesUtil.putString(context, "h5_version_name", versionName);
    }

    /**
     * 根据H5传入的版本信息直接下载更新
     */
    public void startUpgradeProcessorFromH5Info(final VersionInfoBean versionInfoBean) {
        // Runs on the initializer's handler. No info dialog is shown, and the default dialog's
        // bottom layout is hidden for the download dialogs that follow.
        JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {

                mVersionInfoBean = versionInfoBean;
                mUpgradeType = initUpgradeType(versionInfoBean);
                mUpgradeMode = initUpgradeMode(versionInfoBean);
                mDownloadUrl = initDownloadUrl(versionInfoBean);
                mDefaultDialogManager.isHideBottomLayout = true;
                // download_url 中包含文件长度时处理
                if (mDownloadUrl.contains("?content-length=")) {
                    String[] urlSplit = mDownloadUrl.split("\\?content-length=");
                    mDownloadUrl = urlSplit[0];
                    mDownloadFileTotalSize = Long.parseLong(urlSplit[1]);
                }
                // H5 packages download without breakpoint resumption; native ones go through
                // startDownload(), which passes true.
                if (mUpgradeType == UpgradeType.H5) {
                    startDownload(false);
                } else {
                    startDownload();
                }
            }
        });
    }

    /**
     * 执行检查更新流程
     */
    public void startUpgradeProcessor(final VersionInfoBean versionInfoBean) {

        mVersionInfoBean = versionInfoBean;

        mUpgradeType = initUpgradeType(versionInfoBean);

        mUpgradeMode = initUpgradeMode(versionInfoBean);

        mDownloadUrl = initDownloadUrl(versionInfoBean);

        // Silent mode starts the download at once with no info dialog; H5 again turns breakpoint
        // support off.
        if (mUpgradeMode == UpgradeMode.SILENCE) {
            boolean supportBreakpoint = true;
            if (mUpgradeType == UpgradeType.H5) {
                supportBreakpoint = false;
            }
            startDownload(supportBreakpoint);
            return;
        }

        // The default dialog's bottom layout is shown on this path, unlike the H5-triggered path.
        mDefaultDialogManager.isHideBottomLayout = false;

        int md_update_num = 0;
        // Only forced updates read the stored count, and adjustParamAndReturnCurNum may change the
        // mode to TIP while that count is above zero.
        if (mUpgradeMode == UpgradeMode.FORCE) {
            md_update_num = adjustParamAndReturnCurNum(versionInfoBean);
        }

        if (mOnUserDefineDialog != null) {
            VersionBaseInfo versionBaseInfo = new VersionBaseInfo();
            versionBaseInfo.setDescription(versionInfoBean.getDescription());
            versionBaseInfo.setSoft_name(versionInfoBean.getSoft_name());
            versionBaseInfo.setSoft_no(versionInfoBean.getSoft_no());
            versionBaseInfo.setVersion_code(versionInfoBean.getVersion_code());
            versionBaseInfo.setVersion_name(versionInfoBean.getVersion_name());
            versionBaseInfo.setmd_update_num(md_update_num);
            versionBaseInfo.setDownload_size(versionInfoBean.getDownload_size());

            // The default info dialog is drawn only when the custom callback returns true.
            if (mOnUserDefineDialog.onShowInfoDialog(versionBaseInfo, mUpgradeMode, mUpgradeType, this)) {
                mDefaultDialogManager.showDefaultInfoDialog(versionBaseInfo, mUpgradeMode, mUpgradeType, this);
            }
            // Each prompt uses one allowed skip: a stored count of 3 becomes 2. A count of 0, or a
            // non-forced update, gives -1, which setCurrentMdUpdateNum ignores.
            setCurrentMdUpdateNum((md_update_num - 1));
        }
    }

    /**
     * 保存当前升级版本体验号升级
     */
    private int adjustParamAndReturnCurNum(VersionInfoBean versionInfoBean) {
        // When the server's total differs from the stored total, both are reset and the running
        // count restarts from the new total. Stored "2" with server "3" sets the current count to
        // 3, while a repeated "3" keeps the running count. A non-numeric total is stored as text
        // but gives a count of 0.
        String md_update_num = "0";
        if (!TextUtils.isEmpty(versionInfoBean.getMd_update_num())) {
            md_update_num = versionInfoBean.getMd_update_num();
        }

        if (!PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), "total_md_update_num", "0").equals(md_update_num)) {
            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), "total_md_update_num",
                    md_update_num);
            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), "current_md_update_num",
                    strToInt(md_update_num));
        }

        int curNum = getCurrentMdUpdateNum();
        // Any remaining count turns this forced update into a TIP prompt that the user can skip;
        // at 0 it stays FORCE.
        if (curNum > 0) {
            mUpgradeMode = UpgradeMode.TIP;
        }
        return curNum;
    }

    /**
     * 初始化下载路径
     */
    private String initDownloadUrl(VersionInfoBean versionInfoBean) {
        return versionInfoBean.getDownload_url();
    }

    /**
     * 初始化更新类型，0 原生，1 H5
     */
    private UpgradeType initUpgradeType(VersionInfoBean versionInfoBean) {
        // isH5 0 gives NATIVE and 1 gives H5; any other value returns null.
        if (versionInfoBean.getIsH5() == 0) {
            return UpgradeType.NATIVE;
        } else if (versionInfoBean.getIsH5() == 1) {
            return UpgradeType.H5;
        } else {
            return null;
        }
    }

    /**
     * 初始化是否h5升级完成后自动刷新页面
     */
    private void initH5Refresh() {
        // Only a non-empty h5Refresh value changes the flag. Boolean.parseBoolean makes anything
        // but a case-insensitive "true" false, and the flag keeps that value for later upgrades on
        // this instance.
        String h5Refresh = ConfigManager.getInstance().getSystemConfigValue("h5Refresh");
        if (!TextUtils.isEmpty(h5Refresh)) {
            isH5ShouldRefresh = Boolean.parseBoolean(h5Refresh);
        }
    }

    /**
     * 初始化静默更新，true 静默更新，false 非静默更新
     */
    private boolean initSilenceUpdate() {
        boolean isSilenceUpdate = false;
        // Only the exact string "true" turns on silent mode; "TRUE" does not.
        String isSilence = ConfigManager.getInstance().getSystemConfigValue("silenceUpdate");
        if (!TextUtils.isEmpty(isSilence)) {
            isSilenceUpdate = "true".equals(isSilence);
        }
        return isSilenceUpdate;
    }

    /**
     * 初始化更新模式，提示，强制，静默
     */
    private UpgradeMode initUpgradeMode(VersionInfoBean info) {
        // Order of checks: update_flag 2 is silent; then the silenceUpdate setting makes any flag
        // silent; then 0 is TIP, 1 is FORCE, and any other value is TIP.
        if (2 == info.getUpdate_flag()) {
            return UpgradeMode.SILENCE;
        } else if (initSilenceUpdate()) {
            return UpgradeMode.SILENCE;
        } else if (info.getUpdate_flag() == 0) {
            return UpgradeMode.TIP;
        } else if (1 == info.getUpdate_flag()) {
            return UpgradeMode.FORCE;
        } else {
            return UpgradeMode.TIP;
        }
    }

    /**
     * 获取体验号更新次数
     */
    private int getCurrentMdUpdateNum() {
        return PreferencesUtil.getInt(JalvirexInitializer.getInstance().getContext(), "current_md_update_num", 0);
    }

    /**
     * 保存体验号更新次数
     */
    private void setCurrentMdUpdateNum(int curnum) {
        // Negative values are dropped, so the stored count never goes below 0 through this method.
        if (curnum >= 0) {
            PreferencesUtil.putInt(JalvirexInitializer.getInstance().getContext(), "current_md_update_num",
                    curnum);
        }
    }

    /**
     * 字符串转int
     */
    private int strToInt(String str) {
        int value = 0;
        try {
            // Null or non-numeric input yields 0.
            value = Integer.parseInt(str);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 重置体验号更新次数
     */
    private void resetMdUpdateNumDatas() {
        // Used when a check finds no version; clears both the stored total and the running count.
        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), "total_md_update_num", "0");
        setCurrentMdUpdateNum(0);
    }

    /**
     * 判断当前线程是否主线程
     */
    private boolean isMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return true;
        }
        return false;
    }

    /**
     * 安装H5升级进度对话框
     */
    private void installH5Dialog(final InstallState state) {

        // Silent upgrades show no install dialog in any state.
        if (mUpgradeMode == UpgradeMode.SILENCE) {
            return;
        }

        // Off the main looper, the dialog work is posted to the initializer's handler, because
        // upgradeProcess reports from a pool thread.
        if (!isMainThread()) {
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (mOnUserDefineDialog != null) {
                        if (mOnUserDefineDialog.onInstallDialog(state)) {
                            mDefaultDialogManager.installDialog(state);
                        }
                    }
                }
            });
        } else {
            if (mOnUserDefineDialog != null) {
                if (mOnUserDefineDialog.onInstallDialog(state)) {
                    mDefaultDialogManager.installDialog(state);
                }

            }
        }
    }

    /**
     * 下载进度对话框
     */
    private void downloadDialog(ProgressInfo info, DownLoadState state) {

        // Silent mode suppresses download dialogs. This method does not switch threads, so it runs
        // on whatever thread the download callback uses.
        if (mUpgradeMode == UpgradeMode.SILENCE) {
            return;
        }

        if (mOnUserDefineDialog != null) {
            if (mOnUserDefineDialog.onDownloadDialog(info, state, mUpgradeMode, mUpgradeType, this)) {
                mDefaultDialogManager.downloadDialog(info, state, mUpgradeMode, mUpgradeType, this);
            }
        }
    }

    /**
     * 模拟更新处理的方法
     */
    public void testUpgrade(OnUserDefineDialog onUserDefineDialog) {
        if (onUserDefineDialog == null) {
            mOnUserDefineDialog = mDefaultDialogManager.getDefaultDialog();
        } else {
            mOnUserDefineDialog = onUserDefineDialog;
        }

        // Builds a fixed H5 version in TIP mode so the prompt, download and install path can run
        // without a server check.
        VersionInfoBean versionBean = new VersionInfoBean();
        versionBean.setUpdate_flag(0);
        versionBean.setDownload_url("http://203.0.113.10:8002/soft/com.example.app/h5file/881-1.zip");
        versionBean.setDescription("版本更新测试！");
        versionBean.setIsH5(1);
        versionBean.setmd_update_num("0");
        versionBean.setDownload_size("15429841");

        startUpgradeProcessor(versionBean);
    }

    private ResponseListener<JSONObject> mUpgradeInfoListener = new ResponseListener<JSONObject>() {

        @Override
        public void onResponse(final JSONObject jsonObject) {

            Log.d("upgrade version info = " + jsonObject);
            try {

                // For the OPENMALL project, the response is rewritten in place into the
                // error_no/error_info/results shape before parsing. A failure there is printed and
                // parsing still runs.
                if (TKFrameworkSupport.getInstance().getProjectId() == ProjectManager.PROJECT_ID_OPENMALL) {
                    toWeiFuWuDataFormat(jsonObject);
                }

                Log.d("upgrade version info1 = " + jsonObject);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // Parsing and the upgrade flow run on the initializer's handler; only the
                    // first entry of results is used.
                    UpgradeInfoBean upgradeBean = JsonParseUtil.parseJsonToObject(jsonObject, UpgradeInfoBean.class);
                    VersionInfoBean versionInfoBean = null;
                    boolean showDefaultDialog = false;
                    if (upgradeBean != null) {
                        ArrayList<VersionInfoBean> results = upgradeBean.getResults();
                        if (results != null && results.size() > 0) {
                            versionInfoBean = results.get(0);
                            if (versionInfoBean != null) {
                                startUpgradeProcessor(versionInfoBean);
                            } else {
                                showDefaultDialog = true;
                            }
                        } else { //没有升级信息
                            showDefaultDialog = true;
                        }
                    } else { //没有升级信息
                        showDefaultDialog = true;
                    }
                    // When there is no usable version, the info dialog is offered null info and
                    // the skip counters are reset.
                    if (showDefaultDialog) {
                        if (mOnUserDefineDialog.onShowInfoDialog(null, mUpgradeMode, mUpgradeType, NewUpgradeManager.this)) {
                            mDefaultDialogManager.showDefaultInfoDialog(null, mUpgradeMode, mUpgradeType, NewUpgradeManager.this);
                        }
                        resetMdUpdateNumDatas();
                    }
                }
            });
        }

        @Override
        public void onErrorResponse(Exception e) {
            // Check failures go only to the callback's onCheckErrorResponse; no default dialog is
            // drawn.
            if (mOnUserDefineDialog != null) {
                mOnUserDefineDialog.onCheckErrorResponse(e);
            }
        }
    };

    /**
     * 下载监听
     */
    private DownloadListener mDownloadListener = new DownloadListener() {

        @Override
        public void onDownloadStarted(DownloadItemBean info) {
        }

        @Override
        public void onProgressUpdate(DownloadItemBean info) {
            // When the downloader reports no size, the size parsed from the URL is filled in so
            // progress can be computed.
            if ((info.getTotalSize() <= 0) && (mDownloadFileTotalSize > 0)) {
                info.setTotalSize(mDownloadFileTotalSize);
            }
            // 总大小未知时进度记为0
            int progressValue = info.getTotalSize() > 0 ? (int) (info.getFinishedSize() * 100 / info.getTotalSize()) : 0;
            // For the progressValue above, 512 finished of 2048 total gives 51200/2048 = 25.
            // Multiplying before dividing keeps the integer result from collapsing to 0.
            long downloadSize = info.getFinishedSize();
            long totalSize = info.getTotalSize();

            if (mOnUserDefineDialog != null) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.totalSize = FormatUtil.getAppSize(totalSize);
                progressInfo.finishedSize = FormatUtil.getAppSize(downloadSize);
                progressInfo.progressValue = progressValue;
                progressInfo.percent = FormatUtil.getPercent(downloadSize, totalSize);
                downloadDialog(progressInfo, DownLoadState.DOWNLOADING);
            }
        }

        @Override
        public void onDownLoadFinished(DownloadItemBean info) {
            String filePath = info.getSavePath();
            // Saved so installApkFile() can launch the install again later.
            mFilePath = filePath;
            Log.d("upgrade file path = " + filePath);

            if ((info.getTotalSize() <= 0) && (mDownloadFileTotalSize > 0)) {
                info.setTotalSize(mDownloadFileTotalSize);
            }
            long downloadSize = info.getFinishedSize();
            long totalSize = info.getTotalSize();
            if (mOnUserDefineDialog != null) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.totalSize = FormatUtil.getAppSize(totalSize);
                progressInfo.finishedSize = FormatUtil.getAppSize(downloadSize);
                // Completion reports 100 whatever the byte counts are.
                progressInfo.progressValue = 100;
                progressInfo.percent = "100%";
                downloadDialog(progressInfo, DownLoadState.SUCCEED);
            }

            // Installation starts even in silent mode, where the dialogs above are skipped.
            installUpgradeFile(filePath);
        }

        @Override
        public void onDownloadFailed(DownloadItemBean info, String failedErrorInfo) {
            // Only the error text is filled in; the size fields stay unset.
            if (mOnUserDefineDialog != null) {
                ProgressInfo progressInfo = new ProgressInfo();
                progressInfo.failedErrorInfo = failedErrorInfo;
                downloadDialog(progressInfo, DownLoadState.FAILED);
            }
        }

        @Override
        public void onDownloadPaused(DownloadItemBean info) {
            if (mOnUserDefineDialog != null) {
                downloadDialog(null, DownLoadState.PAUSE);
            }
        }

        @Override
        public void onDownloadResumed(DownloadItemBean info) {
            if (mOnUserDefineDialog != null) {
                downloadDialog(null, DownLoadState.RESUME);
            }
        }

        @Override
        public void onDownloadCanceled(DownloadItemBean info) {
            if (mOnUserDefineDialog != null) {
                downloadDialog(null, DownLoadState.CANCEL);
            }
        }
    };

    /**
     * 添加类型转换兼容微服务更新
     */
    private JSONObject toWeiFuWuDataFormat(JSONObject result) {

        if(result == null){
            return null;
        }

        try {
            // Renames code to error_no, msg to error_info and data to results, mutating the passed
            // object rather than a copy.
            if (result.has("code")) {
                result.put("error_no", result.opt("code"));
                result.remove("code");
            }

            if (result.has("msg")) {
                result.put("error_info", result.opt("msg"));
                result.remove("msg");
            }

            // An array in data is moved across as it is; any other value is wrapped as element 0,
            // so results is an array in both cases.
            if (result.has("data")) {
                JSONArray dataArray = result.optJSONArray("data");
                if (dataArray != null) {
                    result.put("results", dataArray);
                    result.remove("data");
                } else {
                    dataArray = new JSONArray();
                    dataArray.put(0, result.opt("data"));
                    result.put("results", dataArray);
                    result.remove("data");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shared with H5FileUpgradeThread; while it is true, an H5 install waits on its worker thread
     * until it is set back to false.
     */
    public boolean isH5UpgradeWaiting() {
        return isH5UpgradeWaiting;
    }

    public void setH5UpgradeWaiting(boolean h5UpgradeWaiting) {
        isH5UpgradeWaiting = h5UpgradeWaiting;
    }

    /**
     * States passed to onInstallDialog and to the default install dialog.
     */
    public enum InstallState {
        INSTALLING,
        SUCCEED,
        FAILED
    }

    /**
     * States passed to the download dialogs; startDownload raises STARTED and mDownloadListener
     * raises the rest.
     */
    public enum DownLoadState {
        STARTED,
        DOWNLOADING,
        SUCCEED,
        FAILED,
        CANCEL,
        PAUSE,
        RESUME
    }

    /**
     * TIP and FORCE show the info dialog before downloading; SILENCE downloads with no dialogs.
     */
    public enum UpgradeMode {
        TIP,
        FORCE,
        SILENCE
    }

    /**
     * Selects between unzipping an H5 bundle and launching the APK installer.
     */
    public enum UpgradeType {
        H5,
        NATIVE
    }
}
