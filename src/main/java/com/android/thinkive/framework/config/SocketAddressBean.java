/*
 * Mutable holder for socket primary/backup connection settings: a description, a speed time, a
 * list of server addresses, a speed URL and an update URL with its name. Each setter stores the
 * value as given and each getter returns it unchanged.
 */
package com.android.thinkive.framework.config;

import com.android.jalvirex.framework.config.AddressConfigBean;

import java.util.ArrayList;

public class SocketAddressBean {
    /***
     *   socket主备xml说明
     */
    private String description;
    /**
     * Plain int, so it reads 0 until setSpeedTime is called; no unit is fixed here.
     */
    private int speedTime;
    /***
     *   socket主备连接地址列表
     */
    private ArrayList<AddressConfigBean> serverList;
    private String speedUrl;
    private String updateUrl;
    private String updateUrlName;
    public String getDescription() {
        return description;
    }
    public ArrayList<AddressConfigBean> getServerList() {
        return serverList;
    }

    public int getSpeedTime()
    {
        return speedTime;
    }

    public String getSpeedUrl() {
        return speedUrl;
    }

    public String getUpdateUrl()
    {
        return updateUrl;
    }

    public String getUpdateUrlName()
    {
        return updateUrlName;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getServerList.
     */
    public void setServerList(ArrayList<AddressConfigBean> serverList)
    {
        this.serverList = serverList;
    }

    public void setSpeedTime(int speedTime)
    {
        this.speedTime = speedTime;
    }

    public void setSpeedUrl(String speedUrl)
    {
        this.speedUrl = speedUrl;
    }

    public void setUpdateUrl(String updateUrl)
    {
        this.updateUrl = updateUrl;
    }

    public void setUpdateUrlName(String updateUrlName)
    {
        this.updateUrlName = updateUrlName;
    }
}
