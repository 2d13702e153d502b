package com.jalvirex.framework.support.upgrade;

/**
 * 描述：接口OnUserDefineDialog<br>
 * 作用：用户定义UI接口
 */
public interface OnUserDefineDialog {
    /**
     * 弹出版本信息的Action
     *
     * @param baseInfo    版本信息
     * @param mode        普通升级 OR 静默升级
     *                    {@link com.jalvirex.framework.support.upgrade.NewUpgradeManager.UpgradeMode}
     * @param type        原生 OR H5
     * @param upgradeAction 升级动作
     * @return true 表示调用端自己处理需要的UI（需要升级的），false不需要升级
     */
    boolean onShowInfoDialog(VersionBaseInfo baseInfo, NewUpgradeManager.UpgradeMode mode,
                             NewUpgradeManager.UpgradeType type, UpgradeAction upgradeAction);

    /**
     * 版本信息下载的状态回调
     *
     * @param progressInfo UI需要现显示的信息
     * @param state        当前处于状态
     * @param mode         普通升级 OR 静默升级
     * @param type         原生 OR H5
     * @param upgradeAction 升级动作
     * @return true 表示调用端自己控制，false 内部控制
     */
    boolean onDownloadDialog(ProgressInfo progressInfo, NewUpgradeManager.DownLoadState state,
                             NewUpgradeManager.UpgradeMode mode, NewUpgradeManager.UpgradeType type, UpgradeAction upgradeAction);

    /**
     * 升级安装状态回调
     *
     * @param state 安装状态
     * @return true 表示调用端自己控制UI,false 内部控制
     */
    boolean onInstallDialog(NewUpgradeManager.InstallState state);

    /**
     * 检查升级失败的错误提示
     */
    void onCheckErrorResponse(Exception e);
}
