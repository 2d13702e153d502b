/*
 * Bundles string and flag settings (title, colours, buttons, loading indicator, H5 and web-view
 * options) into an object that can be passed between Android components as a Parcelable. Callers
 * start from the field defaults and change them through setters. writeToParcel writes every field
 * in a fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same
 * order.
 */
package com.jalvirex.fxc.open.base.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvirex.fxc.open.base.common.BaseConstant;

public class OpenPluginOption implements Parcelable {
    /**
     * Defaults to the shared constant from BaseConstant; after a parcel round trip it holds
     * whatever was written, null included.
     */
    private String moduleName = BaseConstant.OPEN_MODEL_NAME;
    private boolean closeTopView = false;
    private boolean changeTitle = false;
    private String title;
    private String statusColor;
    private String titleColor;
    private String btnColor;
    private String statusStyle;

    /**
     * These defaults apply only to the no-argument constructor: the back button, TKH5 and loading
     * title start true and the other flags here start false. The Parcel constructor overwrites
     * every one of them.
     */
    private boolean showBackBtn = true;
    private boolean showCloseBtn = false;
    private boolean useFullScreenH5 = false;
    private boolean TKH5 = true;
    private boolean webViewCache = false;
    /**
     * Not initialised, so a new object reports 0 until setProgressStyle is called.
     */
    private int progressStyle;
    private boolean showLoadingTitle = true;
    private String progressColor;
    private String loadingGIF;
    private boolean supportReInitH5 = false;
    private boolean supportPullrefresh = false;
    /**
     * Leaves every field at its declared default; all strings except moduleName start null.
     */
    public OpenPluginOption() {
    }
    public String getBtnColor() {
        return btnColor;
    }

    public String getLoadingGIF() {
        return loadingGIF;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getProgressColor() {
        return progressColor;
    }

    public int getProgressStyle() {
        return progressStyle;
    }


    public String getStatusColor() {
        return statusColor;
    }

    public String getStatusStyle() {
        return statusStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public boolean isChangeTitle() {
        return changeTitle;
    }

    public boolean isCloseTopView() {
        return closeTopView;
    }

    public boolean isShowBackBtn() {
        return showBackBtn;
    }

    public boolean isShowCloseBtn() {
        return showCloseBtn;
    }

    public boolean isShowLoadingTitle() {
        return showLoadingTitle;
    }

    public boolean isSupportPullrefresh() {
        return supportPullrefresh;
    }

    public boolean isSupportReInitH5() {
        return supportReInitH5;
    }

    public boolean isTKH5() {
        return TKH5;
    }

    public boolean isUseFullScreenH5() {
        return useFullScreenH5;
    }

    public boolean isWebViewCache() {
        return webViewCache;
    }

    public void setBtnColor(String btnColor) {
        this.btnColor = btnColor;
    }

    public void setChangeTitle(boolean changeTitle) {
        this.changeTitle = changeTitle;
    }

    public void setCloseTopView(boolean closeTopView) {
        this.closeTopView = closeTopView;
    }

    public void setLoadingGIF(String loadingGIF) {
        this.loadingGIF = loadingGIF;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setProgressColor(String progressColor) {
        this.progressColor = progressColor;
    }

    public void setProgressStyle(int progressStyle) {
        this.progressStyle = progressStyle;
    }

    public void setShowBackBtn(boolean showBackBtn) {
        this.showBackBtn = showBackBtn;
    }

    public void setShowCloseBtn(boolean showCloseBtn) {
        this.showCloseBtn = showCloseBtn;
    }

    public void setShowLoadingTitle(boolean showLoadingTitle) {
        this.showLoadingTitle = showLoadingTitle;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public void setStatusStyle(String statusStyle) {
        this.statusStyle = statusStyle;
    }

    public void setSupportPullrefresh(boolean supportPullrefresh) {
        this.supportPullrefresh = supportPullrefresh;
    }

    public void setSupportReInitH5(boolean supportReInitH5) {
        this.supportReInitH5 = supportReInitH5;
    }

    public void setTKH5(boolean TKH5) {
        this.TKH5 = TKH5;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setUseFullScreenH5(boolean useFullScreenH5) {
        this.useFullScreenH5 = useFullScreenH5;
    }

    public void setWebViewCache(boolean webViewCache) {
        this.webViewCache = webViewCache;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor or other object that needs special
        // marshalling flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.moduleName);
        dest.writeString(this.title);
        dest.writeString(this.statusColor);
        dest.writeString(this.titleColor);
        dest.writeString(this.btnColor);
        dest.writeString(this.statusStyle);
        // Each boolean becomes one byte, 1 for true and 0 for false.
        dest.writeByte(this.closeTopView ? (byte) 1 : (byte) 0);
        dest.writeByte(this.changeTitle ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showBackBtn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showCloseBtn ? (byte) 1 : (byte) 0);
        dest.writeByte(this.useFullScreenH5 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.TKH5 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.webViewCache ? (byte) 1 : (byte) 0);
        // progressStyle sits between webViewCache and showLoadingTitle, so its int must be read at
        // exactly that point.
        dest.writeInt(this.progressStyle);
        dest.writeByte(this.showLoadingTitle ? (byte) 1 : (byte) 0);
        dest.writeString(this.progressColor);
        dest.writeString(this.loadingGIF);
        dest.writeByte(this.supportReInitH5 ? (byte) 1 : (byte) 0);
        dest.writeByte(this.supportPullrefresh ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel; the declared field defaults
     * are discarded because every field is assigned here.
     */
    protected OpenPluginOption(Parcel in) {
        this.moduleName = in.readString();
        this.title = in.readString();
        this.statusColor = in.readString();
        this.titleColor = in.readString();
        this.btnColor = in.readString();
        this.statusStyle = in.readString();
        // Any non-zero byte counts as true, so the 1 written for true decodes back to true and 0
        // to false.
        this.closeTopView = in.readByte() != 0;
        this.changeTitle = in.readByte() != 0;
        this.showBackBtn = in.readByte() != 0;
        this.showCloseBtn = in.readByte() != 0;
        this.useFullScreenH5 = in.readByte() != 0;
        this.TKH5 = in.readByte() != 0;
        this.webViewCache = in.readByte() != 0;
        this.progressStyle = in.readInt();
        this.showLoadingTitle = in.readByte() != 0;
        this.progressColor = in.readString();
        this.loadingGIF = in.readString();
        this.supportReInitH5 = in.readByte() != 0;
        this.supportPullrefresh = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild the class from a parcel;
     * createFromParcel simply delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<OpenPluginOption> CREATOR = new Parcelable.Creator<OpenPluginOption>() {
        @Override
        public OpenPluginOption createFromParcel(Parcel source) {
            return new OpenPluginOption(source);
        }

        @Override
        public OpenPluginOption[] newArray(int size) {
            return new OpenPluginOption[size];
        }
    };
}
