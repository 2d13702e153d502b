package com.android.thinkive.framework.site;

/**
 * 服务器站点：名称、IP、端口、推送端口、公司号
 */
public class ServerSiteBean {
    private String name;
    private String ip;
    /**
     * The port and push port are strings as received. Convert them to numbers before use as socket
     * ports.
     */
    private String port;
    private String pushPort;
    private String companyId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPushPort() {
        return pushPort;
    }

    public void setPushPort(String pushPort) {
        this.pushPort = pushPort;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

}
