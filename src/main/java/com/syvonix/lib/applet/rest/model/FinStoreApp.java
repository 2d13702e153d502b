package com.syvonix.lib.applet.rest.model;

import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.db.filestore.AppletStore;

import java.util.List;

/** An applet as the store server describes one version of it. */
public class FinStoreApp {

    private String appId;
    private String codeId;
    private String name;
    private String icon;
    private String description;
    private String thumbnail;
    private String version;
    private String versionDescription;
    /**
     * An int, so a sequence missing from the answer reads as 0.
     */
    private int sequence;
    private String url;
    private String fileMd5;
    private String frameworkVersion;
    private String groupId;
    private String groupName;
    private String developer;
    private String developerStatus;
    private String createdBy;
    private String createdTime;
    private String info;
    private boolean inGrayRelease;
    private boolean needCrt;
    private List<Package> packages;
    private String wechatLoginInfo;

    public String getAppId() {
        return appId;
    }

    /**
     * The applet to keep for this answer. The package of the stored copy (its path) goes on only
     * while version and package md5 are the same: a new version or package needs a new download.
     */
    public FinApplet toFinApplet(AppletStore appletStore, String appType, String apiServer, String hashcode) {
        FinApplet applet = new FinApplet();
        applet.setId(appId);
        applet.setCodeId(codeId);
        applet.setName(name);
        applet.setIcon(icon);
        applet.setDescription(description);
        applet.setThumbnail(thumbnail);
        applet.setVersion(version);
        applet.setVersionDescription(versionDescription);
        applet.setSequence(sequence);
        applet.setAppletType(appType);
        applet.setUrl(url);
        applet.setFileMd5(fileMd5);
        applet.setFrameworkVersion(frameworkVersion);
        applet.setGroupId(groupId);
        applet.setGroupName(groupName);
        applet.setDeveloper(developer);
        applet.setDeveloperStatus(developerStatus);
        applet.setCreatedBy(createdBy);
        applet.setCreatedTime(createdTime);
        applet.setInfo(info);
        applet.setInGrayRelease(inGrayRelease);
        applet.setNeedCrt(needCrt);
        applet.setPackages(packages);
        applet.setWechatLoginInfo(wechatLoginInfo);
        applet.setApiUrl(apiServer);
        applet.setFinStoreName(apiServer);
        applet.setHashcode(hashcode);
        // With no store or no appId, there is no stored copy, and the new applet keeps FinApplet's
        // defaults for path and usage.
        FinApplet stored = appletStore != null && appId != null ? appletStore.getAppletById(appId) : null;
        // Both values must be non-null and equal. For example, stored 1.0.2 with md5 "abc" against
        // an answer of 1.0.2 with md5 "def" keeps no path, so the package is downloaded again.
        if (stored != null && version != null && version.equals(stored.getVersion())
                && fileMd5 != null && fileMd5.equals(stored.getFileMd5())) {
            applet.setPath(stored.getPath());
            // The usage counts go with the path, so they start over whenever a new package is
            // needed.
            applet.setTimeLastUsed(stored.getTimeLastUsed());
            applet.setNumberUsed(stored.getNumberUsed());
        }
        return applet;
    }
}
