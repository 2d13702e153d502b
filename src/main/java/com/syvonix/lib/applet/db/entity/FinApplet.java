package com.syvonix.lib.applet.db.entity;

import com.syvonix.lib.applet.rest.model.Package;

/**
 * An applet as the engine keeps it on the device: the store's facts about one version, where its
 * package lies (path, hashcode) and how it was used.
 */
public class FinApplet implements java.io.Serializable {

    /**
     * The key AppletStore stores applets under. getAppletById compares it with equals, so an
     * applet with a null id is never found by id.
     */
    private String id;
    private String name;
    private String icon;
    private String description;
    private String thumbnail;
    private String version;
    private String versionDescription;
    /**
     * Primitive fields such as this keep 0 (or false) when they are absent from the stored JSON.
     */
    private int sequence;
    private String appletType;
    private String path;
    private String hashcode;
    private String frameworkVersion;
    private String groupId;
    private String groupName;
    private String developer;
    private String developerStatus;
    private String createdBy;
    private String createdTime;
    private String info;
    private String url;
    private String apiUrl;
    /**
     * False when absent from the stored JSON.
     */
    private boolean inGrayRelease;
    /**
     * False when absent from the stored JSON.
     */
    private boolean needCrt;
    /**
     * Null when absent from the stored JSON. The setter keeps the caller's list rather than a
     * copy, so later changes to that list show here.
     */
    private java.util.List<Package> packages;
    private String wechatLoginInfo;
    /**
     * 0 when absent from the stored JSON. The same figures are also held by UsedApplet.
     */
    private long timeLastUsed;
    /**
     * 0 when absent from the stored JSON.
     */
    private int numberUsed;
    private String fileMd5;
    private String codeId;
    private String finStoreName;

    /**
     * Gson in AppletStore uses this no-argument constructor, so any field missing from the JSON
     * keeps its Java default (null, 0 or false).
     */
    public FinApplet() {
    }

    public String getId() {
        return id;
    }

    /**
     * Changing the id changes the key the applet is saved under, so a later save adds a second
     * entry instead of replacing the first.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersionDescription() {
        return versionDescription;
    }

    public void setVersionDescription(String versionDescription) {
        this.versionDescription = versionDescription;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getAppletType() {
        return appletType;
    }

    public void setAppletType(String appletType) {
        this.appletType = appletType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHashcode() {
        return hashcode;
    }

    public void setHashcode(String hashcode) {
        this.hashcode = hashcode;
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

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getDeveloperStatus() {
        return developerStatus;
    }

    public void setDeveloperStatus(String developerStatus) {
        this.developerStatus = developerStatus;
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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public boolean getInGrayRelease() {
        return inGrayRelease;
    }

    public void setInGrayRelease(boolean inGrayRelease) {
        this.inGrayRelease = inGrayRelease;
    }

    public boolean getNeedCrt() {
        return needCrt;
    }

    public void setNeedCrt(boolean needCrt) {
        this.needCrt = needCrt;
    }

    public java.util.List<Package> getPackages() {
        return packages;
    }

    public void setPackages(java.util.List<Package> packages) {
        this.packages = packages;
    }

    public String getWechatLoginInfo() {
        return wechatLoginInfo;
    }

    public void setWechatLoginInfo(String wechatLoginInfo) {
        this.wechatLoginInfo = wechatLoginInfo;
    }

    public long getTimeLastUsed() {
        return timeLastUsed;
    }

    public void setTimeLastUsed(long timeLastUsed) {
        this.timeLastUsed = timeLastUsed;
    }

    public int getNumberUsed() {
        return numberUsed;
    }

    public void setNumberUsed(int numberUsed) {
        this.numberUsed = numberUsed;
    }



    /** md5 of the applet's package, as the store gives it. */
    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    /** The store (its API server) the applet came from. */
    public String getFinStoreName() {
        return finStoreName;
    }

    public void setFinStoreName(String finStoreName) {
        this.finStoreName = finStoreName;
    }
}
