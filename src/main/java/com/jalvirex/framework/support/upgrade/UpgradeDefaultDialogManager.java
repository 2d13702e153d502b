/*
 * Supplies a default OnUserDefineDialog whose callbacks do no UI work themselves: each posts a
 * Runnable to the initializer's handler and returns false at once, and the posted code then shows
 * the version prompt, the download progress dialog or the install progress dialog. The download
 * dialog and the install dialog are kept in fields so that later state callbacks update the same
 * instance the earlier one showed. Every dialog is built on the current activity when there is
 * one, otherwise on the stored context, with the system-alert window type when that context is not
 * an Activity. State callbacks must arrive in order: STARTED before DOWNLOADING or FAILED,
 * INSTALLING before SUCCEED or FAILED.
 */
package com.jalvirex.framework.support.upgrade;

import com.android.thinkive.framework.download.DownloadDialog;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.thinkive.framework.JalvirexInitializer;

class UpgradeDefaultDialogManager {
    /**
     * Null until the first download callback; kept after dismissal, and replaced on the next
     * STARTED because it is no longer showing.
     */
    private DownloadDialog mDownloadDialog;
    /**
     * Set back to null only when it is dismissed while showing, so each install round normally
     * gets a new dialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Fallback host for dialogs when the initializer has no current activity.
     */
    private Context mContext;
    /**
     * When true, the bottom button area is hidden while a download runs and shown again on FAILED,
     * so the "我知道了" button can be seen.
     */
    boolean isHideBottomLayout = false;

    UpgradeDefaultDialogManager(Context context) {
        mContext = context;
    }

    /**
     * 调用默认的UI处理逻辑
     */
    OnUserDefineDialog getDefaultDialog() {
        // Arguments are copied to final locals because the anonymous Runnables capture them; the
        // posted work runs after the callback has already returned false.
        return new OnUserDefineDialog() {
            @Override
            public boolean onShowInfoDialog(VersionBaseInfo baseInfo, NewUpgradeManager.UpgradeMode mode,
                                            NewUpgradeManager.UpgradeType type, UpgradeAction upgradeAction) {
                // A null version info posts nothing, so no prompt appears.
                if (baseInfo == null) {
                    return false;
                }
                final VersionBaseInfo info = baseInfo;
                final NewUpgradeManager.UpgradeMode upgradeMode = mode;
                final NewUpgradeManager.UpgradeType upgradeType = type;
                final UpgradeAction action = upgradeAction;
                JalvirexInitializer.getInstance().getHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                showDefaultInfoDialog(info, upgradeMode, upgradeType, action);

                            }
                        }
                );
                return false;
            }

            @Override
            public boolean onDownloadDialog(ProgressInfo progressInfo, NewUpgradeManager.DownLoadState state,
                                            NewUpgradeManager.UpgradeMode mode, NewUpgradeManager.UpgradeType type,
                                            UpgradeAction action) {
                final ProgressInfo tempProgress = progressInfo;
                final NewUpgradeManager.DownLoadState tempState = state;
                final NewUpgradeManager.UpgradeMode tempMode = mode;
                final NewUpgradeManager.UpgradeType tempType = type;
                final UpgradeAction upgradeAction = action;
                JalvirexInitializer.getInstance().getHandler().post(
                        new Runnable() {
                            @Override
                            public void run() {
                                downloadDialog(tempProgress, tempState, tempMode, tempType, upgradeAction);
                            }
                        }
                );
                return false;
            }

            @Override
            public boolean onInstallDialog(NewUpgradeManager.InstallState state) {
                final NewUpgradeManager.InstallState installState = state;
                JalvirexInitializer.getInstance().getHandler().post(
                        new Runnable() {

                            @Override
                            public void run() {
                                installDialog(installState);

                            }
                        }
                );
                return false;
            }

            // Check errors get no default UI; the exception is dropped.
            @Override
            public void onCheckErrorResponse(Exception e) {

            }
        };
    }

    /**
     * 下载版本提示
     *
     * @param baseInfo  版本基本信息
     * @param mode      普通升级 OR 静默升级
     * @param type      原生 OR H5
     * @param upgradeAction 升级动作
     */
    void showDefaultInfoDialog(VersionBaseInfo baseInfo, NewUpgradeManager.UpgradeMode mode,
                               NewUpgradeManager.UpgradeType type, UpgradeAction upgradeAction) {
        UpgradeDialog upgradeDialog = null;
        // The current activity is preferred over mContext because a dialog needs an activity
        // window to attach to.
        Activity context = JalvirexInitializer.getInstance().getCurActivity();
        if (context != null) {
            upgradeDialog = new UpgradeDialog(context);
        } else {
            if (mContext instanceof Activity) {
                upgradeDialog = new UpgradeDialog(mContext);
            } else {
                upgradeDialog = new UpgradeDialog(mContext);
                // A non-Activity context has no window token, so the window is typed as a system
                // alert; on Android this needs the overlay permission to be shown.
                if (upgradeDialog.getWindow() != null) {
                    upgradeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        }

        upgradeDialog.setUpgradeAction(upgradeAction);
        // Only FORCE makes the prompt forced and only H5 sets the H5 flag; every other mode or
        // type counts as false.
        upgradeDialog.setIsForce(mode == NewUpgradeManager.UpgradeMode.FORCE);
        upgradeDialog.setIsDownH5(type == NewUpgradeManager.UpgradeType.H5);
        // baseInfo must be non-null here; the default callback ensures this, but a direct call
        // with null would throw.
        upgradeDialog.setDescription(baseInfo.getDescription());
        upgradeDialog.show();

    }

    /**
     * 下载进度提示
     *
     * @param progressInfo 进度实体信息
     * @param state        下载状态
     * @param mode         普通升级 OR 静默升级
     * @param type         原生 OR H5
     * @param upgradeAction 升级动作
     */
    void downloadDialog(ProgressInfo progressInfo, NewUpgradeManager.DownLoadState state,
                        NewUpgradeManager.UpgradeMode mode, NewUpgradeManager.UpgradeType type, UpgradeAction upgradeAction) {

        // The download dialog is rebuilt whenever a download starts while it is not on screen, so
        // the forced flag comes from the mode passed when it was built.
        if (mDownloadDialog == null
                || (state == NewUpgradeManager.DownLoadState.STARTED && !mDownloadDialog.isShowing())) {
            // Same host choice as the info dialog; the empty title is replaced by
            // clearDownloadInfo and showDownloading.
            Activity context = JalvirexInitializer.getInstance().getCurActivity();
            if (context != null) {
                mDownloadDialog = new DownloadDialog(context, "", mode == NewUpgradeManager.UpgradeMode.FORCE);
            } else {
                if (mContext instanceof Activity) {
                    mDownloadDialog = new DownloadDialog(mContext, "", mode == NewUpgradeManager.UpgradeMode.FORCE);
                } else {
                    mDownloadDialog = new DownloadDialog(mContext, "", mode == NewUpgradeManager.UpgradeMode.FORCE);

                    if (mDownloadDialog.getWindow() != null) {
                        mDownloadDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
            }
        }
        // STARTED while the dialog is already on screen changes nothing, so a running download
        // keeps its current progress.
        if (state == NewUpgradeManager.DownLoadState.STARTED) {
            if (mDownloadDialog != null && !mDownloadDialog.isShowing()) {
                if (isHideBottomLayout) {
                    mDownloadDialog.hideBottomLayout();
                }
                // Resets text left from an earlier attempt, for example the "下载失败" title from a
                // failed download.
                clearDownloadInfo();
                mDownloadDialog.setUpgradeAction(upgradeAction);
                // Progress values are drawn against a max of 100, so a progressValue of 45 fills
                // 45 percent of the bar.
                mDownloadDialog.setProgressBarMax(100);
                mDownloadDialog.setProgressBarVaule(0);
                mDownloadDialog.show();
            }
        } else if (state == NewUpgradeManager.DownLoadState.DOWNLOADING) {
            showDownloading(progressInfo);
        } else if (state == NewUpgradeManager.DownLoadState.FAILED) {
            // FAILED leaves the dialog open with the failure title and right button text; a dialog
            // not on screen is left as it is.
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                if (isHideBottomLayout) {
                    mDownloadDialog.showBottomLayout();
                }
                mDownloadDialog.setTitleContent("下载失败");
                mDownloadDialog.setRightButtonContent("我知道了");
            }
        } else if (state == NewUpgradeManager.DownLoadState.SUCCEED || state == NewUpgradeManager.DownLoadState.CANCEL) {
            // The instance is kept after dismissal; the next STARTED finds it not showing and
            // builds a new one.
            clearDownloadInfo();
            cancelDownloadDialog();
        }
    }


    /**
     * 显示下载中的信息
     *
     * @param progressInfo 进度实体信息
     */
    private void showDownloading(ProgressInfo progressInfo) {
        // An update with a null totalSize is skipped and the previous values stay; progressInfo
        // must be non-null whenever the dialog is showing.
        if (mDownloadDialog != null && mDownloadDialog.isShowing() && progressInfo.totalSize != null) {
            mDownloadDialog.setTitleContent("下载中...");
            mDownloadDialog.setProgressBarVaule(progressInfo.progressValue);
            // For finishedSize "2.0MB" and totalSize "10MB" this shows "已完成: 2.0MB/10MB".
            mDownloadDialog.setDownLoadFinishedSize("已完成: " + progressInfo.finishedSize + "/" + progressInfo.totalSize);
            mDownloadDialog.setDownloadPercent(progressInfo.percent);
        }
    }


    /**
     * 提示安装状态
     *
     * @param state 安装状态
     */
    void installDialog(NewUpgradeManager.InstallState state) {
        // Unlike the download dialog, this one is built only when the field is null, which
        // dismissProgressTipDialog arranges after each finished install.
        if (mProgressDialog == null) {
            Activity context = JalvirexInitializer.getInstance().getCurActivity();
            if (context != null) {
                mProgressDialog = new ProgressDialog(context);
            } else {
                if (mContext instanceof Activity) {
                    mProgressDialog = new ProgressDialog(mContext);
                } else {
                    mProgressDialog = new ProgressDialog(mContext);
                    if (mProgressDialog.getWindow() != null) {
                        mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    }
                }
            }
        }
        if (state == NewUpgradeManager.InstallState.INSTALLING) {
            // A repeated INSTALLING while the dialog is showing is ignored.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.setMessage("版本升级中,请稍后...");
                mProgressDialog.setIndeterminate(true);
                // Not cancelable, so the user cannot close it during installation; only SUCCEED or
                // FAILED removes it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
            }
        } else if (state == NewUpgradeManager.InstallState.SUCCEED || state == NewUpgradeManager.InstallState.FAILED) {
            // Any other install state leaves the dialog as it is.
            dismissProgressTipDialog(state);
        }

    }

    /**
     * 清除进度数据信息
     */
    private void clearDownloadInfo() {
        // Safe to call before the first STARTED, since a null dialog is skipped.
        if (mDownloadDialog != null) {
            mDownloadDialog.setTitleContent("下载中...");
            mDownloadDialog.setProgressBarVaule(0);
            mDownloadDialog.setDownLoadFinishedSize("已完成: ");
            mDownloadDialog.setDownloadPercent("0%");
        }
    }

    /**
     * 取消进度提示
     */
    private void cancelDownloadDialog() {
        // Any exception from dismiss is swallowed, so the field keeps the old instance either way.
        try {
            if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
                mDownloadDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }


    /**
     * 取消完成提示
     *
     * @param state 安装状态
     */
    private void dismissProgressTipDialog(NewUpgradeManager.InstallState state) {
        // A dialog that is not showing is not cleared and is reused by the next INSTALLING.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Toasts use the initializer's context rather than the dialog's host, so they do not
        // depend on the dialog window.
        if (null != state) {
            if (state == NewUpgradeManager.InstallState.SUCCEED) {
                Toast.makeText(JalvirexInitializer.getInstance().getContext(), "版本更新成功！", Toast.LENGTH_SHORT).show();
            } else if (state == NewUpgradeManager.InstallState.FAILED) {
                Toast.makeText(JalvirexInitializer.getInstance().getContext(), "版本更新失败！", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
