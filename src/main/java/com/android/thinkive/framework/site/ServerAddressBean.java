package com.android.thinkive.framework.site;

import java.util.ArrayList;

/**
 * 后台下发的一个服务器及其站点列表（refServerType 为引用服务）
 */
public class ServerAddressBean {
    private String serverId;
    private String description;
    private boolean refServerType;
    /**
     * Starts as an empty list, so the getter returns non-null unless the setter was given null.
     */
    private ArrayList<ServerSiteBean> serverSiteBeans = new ArrayList<>();

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isRefServerType() {
        return refServerType;
    }

    public void setRefServerType(boolean refServerType) {
        this.refServerType = refServerType;
    }

    /**
     * Returns the live list, so changes to it change this bean.
     */
    public ArrayList<ServerSiteBean> getServerSiteBeans() {
        return serverSiteBeans;
    }

    /**
     * Stores the given list without copying it.
     */
    public void setServerSiteBeans(ArrayList<ServerSiteBean> serverSiteBeans) {
        this.serverSiteBeans = serverSiteBeans;
    }

}
