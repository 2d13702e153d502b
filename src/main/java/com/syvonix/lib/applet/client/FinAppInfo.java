package com.syvonix.lib.applet.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One mini-program as the engine starts it: its ids and type (release, trial, development,
 * temporary), the version and package facts from the store, the store it comes from and the
 * parameters it is started with.
 */
public class FinAppInfo implements Serializable {

    /**
     * Every field starts null, 0 or false and only changes through its setter; no getter fills in
     * a default.
     */
    private String appId;
    private String codeId;
    private String appType;
    private String appVersion;
    private String appTitle;
    private String appAvatar;
    private String appThumbnail;
    private String appDescription;
    private String appVersionDescription;
    private String appPath;
    private String frameworkVersion;
    private String groupId;
    private String groupName;
    private String userId;
    private String md5;
    /**
     * Both lists are kept as the caller passes them, not copied, so later changes to them show
     * here.
     */
    private java.util.List<com.syvonix.lib.applet.rest.model.Package> packages;
    private String info;
    private String createdBy;
    private String createdTime;
    private String developerStatus;
    private String fromAppId;
    private String cryptInfo;
    private String url;
    private String wechatLoginInfo;
    private int sequence;
    /**
     * Java serialization writes the whole object graph, so the element types of both lists, and
     * FinStoreConfig, must stay Serializable or writing a FinAppInfo throws.
     */
    private StartParams startParams;
    private java.util.List<com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig> grayAppletVersionConfigs;
    private FinStoreConfig finStoreConfig;
    private long startTime;
    private boolean grayVersion;
    private boolean fromManager;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppAvatar() {
        return appAvatar;
    }

    public void setAppAvatar(String appAvatar) {
        this.appAvatar = appAvatar;
    }

    public String getAppThumbnail() {
        return appThumbnail;
    }

    public void setAppThumbnail(String appThumbnail) {
        this.appThumbnail = appThumbnail;
    }

    public String getAppDescription() {
        return appDescription;
    }

    public void setAppDescription(String appDescription) {
        this.appDescription = appDescription;
    }

    public String getAppVersionDescription() {
        return appVersionDescription;
    }

    public void setAppVersionDescription(String appVersionDescription) {
        this.appVersionDescription = appVersionDescription;
    }

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    public String getFrameworkVersion() {
        return frameworkVersion;
    }

    public void setFrameworkVersion(String frameworkVersion) {
        this.frameworkVersion = frameworkVersion;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getDeveloperStatus() {
        return developerStatus;
    }

    public void setDeveloperStatus(String developerStatus) {
        this.developerStatus = developerStatus;
    }

    public String getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(String fromAppId) {
        this.fromAppId = fromAppId;
    }

    /** The gray-release rules the host gave for this start (user, device...), sent with the version lookup. */
    public java.util.List<com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig> getGrayAppletVersionConfigs() {
        return grayAppletVersionConfigs;
    }

    public void setGrayAppletVersionConfigs(java.util.List<com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig> configs) {
        this.grayAppletVersionConfigs = configs;
    }

    public String getCryptInfo() {
        return cryptInfo;
    }

    public void setCryptInfo(String cryptInfo) {
        this.cryptInfo = cryptInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public StartParams getStartParams() {
        return startParams;
    }

    public void setStartParams(StartParams startParams) {
        this.startParams = startParams;
    }

    public FinStoreConfig getFinStoreConfig() {
        return finStoreConfig;
    }

    public void setFinStoreConfig(FinStoreConfig finStoreConfig) {
        this.finStoreConfig = finStoreConfig;
    }

    public String getWechatLoginInfo() {
        return wechatLoginInfo;
    }

    public void setWechatLoginInfo(String wechatLoginInfo) {
        this.wechatLoginInfo = wechatLoginInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isGrayVersion() {
        return grayVersion;
    }

    public void setGrayVersion(boolean grayVersion) {
        this.grayVersion = grayVersion;
    }

    public boolean isFromManager() {
        return fromManager;
    }

    public void setFromManager(boolean fromManager) {
        this.fromManager = fromManager;
    }

    /** Where the applet opens and with what: page path, its query, the scene and the referrer. */
    /** The applet's subpackages, when it comes in several. */
    public java.util.List<com.syvonix.lib.applet.rest.model.Package> getPackages() {
        return packages;
    }

    public void setPackages(java.util.List<com.syvonix.lib.applet.rest.model.Package> packages) {
        this.packages = packages;
    }

    /**
     * The fields are public and can change after construction. One that changes while the object
     * is a key in a hash map or set will no longer be found there.
     */
    public static class StartParams implements Serializable {
        public String pageURL;
        public String launchParams;
        public String scene;
        /** Sent with the params as JSON (Gson); Java serialization writes it as its JSON text. */
        public JsonObject referrerInfo;

        /**
         * Starts with no referrer (null).
         */
        public StartParams(String pageURL, String launchParams, String scene) {
            this(pageURL, launchParams, scene, null);
        }

        /**
         * referrerInfo may be null and is kept as passed, not copied.
         */
        public StartParams(String pageURL, String launchParams, String scene, JsonObject referrerInfo) {
            this.pageURL = pageURL;
            this.launchParams = launchParams;
            this.scene = scene;
            this.referrerInfo = referrerInfo;
        }

        /**
         * Gson's JsonObject is not Serializable, so the referrer goes out as its JSON text.
         * readObject reads the four values back in this same order, so change both methods
         * together.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.writeObject(pageURL);
            out.writeObject(launchParams);
            out.writeObject(scene);
            out.writeObject(referrerInfo == null ? null : referrerInfo.toString());
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            pageURL = (String) in.readObject();
            launchParams = (String) in.readObject();
            scene = (String) in.readObject();
            String referrer = (String) in.readObject();
            // A null referrer stays null. Text that is not a JSON object makes the read throw
            // instead of yielding a StartParams.
            referrerInfo = referrer == null ? null : JsonParser.parseString(referrer).getAsJsonObject();
        }

        /**
         * The strings are shared because they cannot change. The referrer is copied, so editing
         * the copy's JSON leaves this one as it was.
         */
        public StartParams deepCopy() {
            return new StartParams(pageURL, launchParams, scene, referrerInfo == null ? null : referrerInfo.deepCopy());
        }

        /**
         * Two start params are equal when all four fields are, with the referrer compared by its
         * JSON members. hashCode uses the same four fields, so keep the two methods in step.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof StartParams)) {
                return false;
            }
            StartParams other = (StartParams) o;
            return java.util.Objects.equals(pageURL, other.pageURL) && java.util.Objects.equals(launchParams, other.launchParams)
                    && java.util.Objects.equals(scene, other.scene) && java.util.Objects.equals(referrerInfo, other.referrerInfo);
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(pageURL, launchParams, scene, referrerInfo);
        }
    }
}
