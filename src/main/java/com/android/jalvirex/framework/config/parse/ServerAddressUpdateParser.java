package com.android.jalvirex.framework.config.parse;

import android.util.Xml;

import com.android.jalvirex.framework.util.Log;
import com.android.thinkive.framework.site.ServerAddressBean;
import com.android.thinkive.framework.site.ServerSiteBean;

import java.io.StringReader;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析后台下发的服务器地址更新文件 server.xml：
 * &lt;server id="" description=""&gt;&lt;site name="" ip="" port="" pushPort="" companyId=""/&gt;&lt;/server&gt;
 */
public class ServerAddressUpdateParser {
    /**
     * The map is never cleared. Each parse adds entries or replaces them by id, and a later
     * duplicate id wins.
     */
    private final HashMap<String, ServerAddressBean> mServers = new HashMap<>();

    public void parseXML(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null string throws here, and the failure is only logged.
            parser.setInput(new StringReader(xml));
            ServerAddressBean server = null;
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                // Sites attach to the most recent server tag, and sites before any server are
                // ignored.
                if (e != XmlPullParser.START_TAG) continue;
                if ("server".equals(parser.getName())) {
                    server = new ServerAddressBean();
                    server.setServerId(parser.getAttributeValue(null, "id"));
                    server.setDescription(parser.getAttributeValue(null, "description"));
                    // A server without an id is not stored, so the sites that follow it are lost.
                    if (server.getServerId() != null) mServers.put(server.getServerId(), server);
                } else if ("site".equals(parser.getName()) && server != null) {
                    ServerSiteBean site = new ServerSiteBean();
                    site.setName(parser.getAttributeValue(null, "name"));
                    site.setIp(parser.getAttributeValue(null, "ip"));
                    site.setPort(parser.getAttributeValue(null, "port"));
                    site.setPushPort(parser.getAttributeValue(null, "pushPort"));
                    site.setCompanyId(parser.getAttributeValue(null, "companyId"));
                    server.getServerSiteBeans().add(site);
                }
            }
        } catch (Exception e) {
            Log.e("server.xml 解析失败:" + e.getMessage());
        }
    }

    public ServerAddressBean getServerAddressUpdateBean(String serverId) {
        return mServers.get(serverId);
    }

    /**
     * This overwrites any parsed entry with the same id.
     */
    public void putRefServer(String serverId, ServerAddressBean bean) {
        mServers.put(serverId, bean);
    }
}
