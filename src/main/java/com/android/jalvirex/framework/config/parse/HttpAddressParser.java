/*
 * Loads HTTP server addresses, grouped into rooms, from an XML resource into an HttpAddressBean.
 * It then chooses one room as the priority room and answers address lookups against that room.
 * parseXml builds Room and AddressConfigBean objects from start tags and links them at end tags.
 * Closing the rooms element stores the room list and calls initSetRoomAddress, which picks the
 * priority room and picks addresses for its servers. Lookups first ask ConfigManager for an
 * override keyed by room name and server ref, and fall back to the parsed server. Both changeRoom
 * methods move the priority room to another room whose state is 1.
 */
package com.android.jalvirex.framework.config.parse;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.config.HttpAddressBean;
import com.android.jalvirex.framework.config.HttpAddressBean.Room;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.RandomUtil;
import com.android.jalvirex.framework.util.ResourceUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 网址配置类
 */
public class HttpAddressParser implements IParse {

    /**
     * 网址配置类，保存从http_address.xml解析出的数据
     */
    private HttpAddressBean mHttpAddressBean;
    private Context mContext;//上下文环境

    /**
     * The bean exists from construction, so getHttpAddressBean never returns null; only parseXml
     * fills its contents.
     */
    public HttpAddressParser(Context context) {
        mContext = context;
        mHttpAddressBean = new HttpAddressBean();
    }

    /**
     * The body is empty, so the parsed bean and the chosen room stay held by this parser.
     */
    @Override
    public void release() {

    }

    /**
     * 从http_address.xml文件中解析数据，并保存入相应bean
     */
    @Override
    public void parseXml(String fileName) {

        // The resource name comes from the system config key http-address-xml and falls back to
        // http_address when that value is empty.
        String name = ConfigManager.getInstance().getSystemConfigValue("http-address-xml");
        if (TextUtils.isEmpty(name)) {
            name = "http_address";
        }

        final int xmlId = ResourceUtil.getResourceID(mContext, "xml", name);
        // With no resource, no priority room is ever set, so the lookups that check for null
        // return null or an empty string.
        if (xmlId <= 0) {
            Log.d("can't find http_address.xml file in xml dir!!!,return");
            return;
        }

        Room room = null;
        ArrayList<Room> rooms = null;
        AddressConfigBean addressConfig = null;
        ArrayList<AddressConfigBean> addressConfigs = null;
        XmlResourceParser parser = mContext.getResources().getXml(xmlId); // 读文件
        try {
            int b = parser.getEventType();
            while (b != XmlPullParser.END_DOCUMENT) {
                switch (b) {
                    case XmlPullParser.START_TAG: {
                        String nodeName = parser.getName();
                        if (nodeName.equals("rooms")) {
                            // Root element: creates the room list and copies the global attributes
                            // onto the shared bean.
                            rooms = new ArrayList<Room>();
                            mHttpAddressBean.setDescription(parser.getAttributeValue(null, "description"));
                            mHttpAddressBean.setSpeedUrl(parser.getAttributeValue(null, "speedUrl"));
                            try {
                                // A missing or non-numeric speedTime is caught here and replaced
                                // with 1000.
                                int speedTime = Integer.parseInt(parser.getAttributeValue(null, "speedTime"));
                                mHttpAddressBean.setSpeedTime(speedTime);
                            } catch (Exception e) {
                                mHttpAddressBean.setSpeedTime(1000);
                            }
                            mHttpAddressBean.setUpdateUrl(parser.getAttributeValue(null, "updateUrl"));
                            mHttpAddressBean.setUpdateCompanyId(parser.getAttributeValue(null, "updateCompanyId"));
                            mHttpAddressBean.setUpdateSystemId(parser.getAttributeValue(null, "updateSystemId"));
                            mHttpAddressBean.setRoomMode(parser.getAttributeValue(null, "roomMode"));
                        } else if (nodeName.equals("room")) {
                            // Each room starts a fresh server list, so every server is attached to
                            // the room that encloses it.
                            addressConfigs = new ArrayList<AddressConfigBean>();
                            room = new Room();
                            room.setDescription(parser.getAttributeValue(null, "description"));
                            room.setName(parser.getAttributeValue(null, "name"));
                            // state must be numeric or NumberFormatException escapes parseXml;
                            // state 1 is what room selection and both changeRoom methods treat as
                            // usable.
                            room.setState(Integer.parseInt(parser.getAttributeValue(null, "state")));
                            room.setMainSite(parser.getAttributeValue(null, "mainsite"));
                        } else if (nodeName.equals("server")) {
                            addressConfig = new AddressConfigBean();
                            addressConfig.setRef(parser.getAttributeValue(null, "ref"));
                            addressConfig.setName(parser.getAttributeValue(null, "name"));
                            String route = parser.getAttributeValue(null, "route");
                            // An absent route counts as true; such servers keep the priority value
                            // set below, and initSetRoomAddress never re-picks it.
                            if (TextUtils.isEmpty(route)) {
                                route = "true";
                            }
                            addressConfig.setRoute(Boolean.parseBoolean(route));
                            addressConfig.setDescription(parser.getAttributeValue(null, "description"));

                            ArrayList<String> domainList = FormatUtil.getAddressList(parser.getAttributeValue(null, "domain"));
                            addressConfig.setDomainList(domainList);
                            ArrayList<String> ipList = FormatUtil.getAddressList(parser.getAttributeValue(null, "ip"));
                            addressConfig.setIpList(ipList);
                            // The priority value prefers a lone domain, then a lone ip. For
                            // example, two domains and one ip give the ip, while two of each leave
                            // it unset until randomChoiceAddress runs, and that runs only for
                            // non-route servers in the chosen room.
                            if (domainList.size() == 1) {
                                addressConfig.setPriorityValue(domainList.get(0));
                            } else if (ipList.size() == 1) {
                                addressConfig.setPriorityValue(ipList.get(0));
                            }
                            // The full value list holds the domains first, then the ips.
                            ArrayList<String> list = new ArrayList<String>();
                            list.addAll(domainList);
                            list.addAll(ipList);
                            addressConfig.setValue(list);
                            String timeout = parser.getAttributeValue(null, "timeout");
                            // Defaults for empty attributes are a timeout of -1, a retry of 0 and
                            // the method post.
                            if (TextUtils.isEmpty(timeout)) {
                                addressConfig.setTimeout(-1);
                            } else {
                                addressConfig.setTimeout(Integer.parseInt(timeout));
                            }
                            String retry = parser.getAttributeValue(null, "retry");
                            if (TextUtils.isEmpty(retry)) {
                                addressConfig.setRetry(0);
                            } else {
                                addressConfig.setRetry(Integer.parseInt(retry));
                            }
                            String method = parser.getAttributeValue(null, "method");
                            if (TextUtils.isEmpty(method)) {
                                addressConfig.setMethod("post");
                            } else {
                                addressConfig.setMethod(method);
                            }
                            addressConfig.setCertificatePath(parser.getAttributeValue(null, "certificatePath"));
                            // Copies the speedUrl read from the enclosing rooms element, which has
                            // already been seen because rooms opens before any server.
                            addressConfig.setSpeedPath(mHttpAddressBean.getSpeedUrl());
                            addressConfig.setValidValue(new ArrayList<>());
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        String nodeName = parser.getName();
                        if (nodeName.equals("server")) {
                            // A server is committed to its room's list only at its end tag.
                            addressConfigs.add(addressConfig);
                        } else if (nodeName.equals("room")) {
                            room.setServerList(addressConfigs);
                            rooms.add(room);
                        } else if (nodeName.equals("rooms")) {
                            // Room selection happens only here, so a document whose rooms element
                            // never closes leaves no room list and no priority room.
                            mHttpAddressBean.setRoomList(rooms);
                            initSetRoomAddress();
                        }
                        break;
                    }
                }
                b = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 优选节点后,随机选择地址
     *
     * @param addressConfig
     */
    private void randomChoiceAddress(AddressConfigBean addressConfig) {

        // Domains take precedence over ips: if any domain exists, one is picked by
        // RandomUtil.getRandom over the domain count, otherwise one ip over the ip count; domains
        // [a, b] with ips [c] yield a or b, never c.
        ArrayList<String> domainList = addressConfig.getDomainList();
        ArrayList<String> ipList = addressConfig.getIpList();
        if (domainList.size() > 0) {
            int i = RandomUtil.getRandom(domainList.size());
            addressConfig.setPriorityValue(domainList.get(i));
        } else {
            int i = RandomUtil.getRandom(ipList.size());
            addressConfig.setPriorityValue(ipList.get(i));
        }

    }

    /**
     * 随机从可用的机房里获取一个机房,并选最高优下的地址，然后优选其中地址
     */
    private void initSetRoomAddress() {

        ArrayList<Room> roomlist = mHttpAddressBean.getRoomList();
        // Splits the rooms into those with state 1 and all others, keeping document order in each
        // list.
        ArrayList<Room> m_state = new ArrayList<Room>();
        ArrayList<Room> m_ntstate = new ArrayList<Room>();

        for (Room room : roomlist) {
            if (room.getState() == 1) {
                m_state.add(room);
            } else {
                m_ntstate.add(room);
            }
        }

        // 如果有可用的机房
        if (m_state.size() > 0) {
            // A random state-1 room is preferred; only when there is none is a random other room
            // taken, and with no rooms at all the method returns with no priority room.
            int i = RandomUtil.getRandom(m_state.size());
            mHttpAddressBean.setPriorityRoom(m_state.get(i));
        } else {// 否则取其他的机房
            if (m_ntstate.size() <= 0) {
                return;
            } else {
                int i = RandomUtil.getRandom(m_ntstate.size());
                mHttpAddressBean.setPriorityRoom(m_ntstate.get(i));
            }
        }

        // 然后优选每个URL
        Room priorityRoom = mHttpAddressBean.getPriorityRoom();
        ArrayList<AddressConfigBean> addressConfigs = priorityRoom.getServerList();
        if (addressConfigs != null && addressConfigs.size() > 0) {
            for (AddressConfigBean addressConfig : addressConfigs) {
                // Skips servers that have a ConfigManager override for this room and ref, as well
                // as route servers; only the rest get a random address. Only the chosen room's
                // servers are touched, so switching rooms later uses that room's parse-time
                // priority values.
                if (ConfigManager.getInstance().getHttpRefAddressConfigBean(priorityRoom.getName(), addressConfig.getRef()) == null) {
                    if (!addressConfig.isRoute()) {
                        randomChoiceAddress(addressConfig);
                    }
                }
            }
        }

    }

    /**
     * 切换机房
     */
    public void changeRoom() {
        // 如果当前机房state为1，则不切换机房；
        if (mHttpAddressBean.getPriorityRoom().getState() != 1) {
            ArrayList<Room> roomList = mHttpAddressBean.getRoomList();
            for (Room room : roomList) {
                // 如果其他机房state为1，且不是当前使用的机房，则使用
                if (mHttpAddressBean.getPriorityRoom().getName().equals(room.getName()) == false) {
                    if (room.getState() == 1) {
                        mHttpAddressBean.setPriorityRoom(room);
                        return;
                    }
                }

            }
        }

    }

    /**
     * 获取当前机房的地址配置列表
     *
     * @return
     */
    public ArrayList<AddressConfigBean> getAddressConfig() {
        // Returns the priority room's own server list, or null before any room has been chosen.
        if (mHttpAddressBean.getPriorityRoom() != null) {
            return mHttpAddressBean.getPriorityRoom().getServerList();
        }
        return null;
    }

    /**
     * 使用默认的机房 获取指定的地址配置对象
     *
     * @param refName - 服务器名称
     * @return
     */
    public AddressConfigBean getAddressConfigBean(String refName) {
        Room priorityRoom = mHttpAddressBean.getPriorityRoom();
        if (priorityRoom == null) {
            return null;
        }
        AddressConfigBean address = null;
        // The first server whose name equals refName wins: its ConfigManager override is returned
        // if present, otherwise the parsed server; when no name matches, the result is null.
        for (AddressConfigBean addressConfig : priorityRoom.getServerList()) {
            if (addressConfig.getName().equals(refName)) {
                AddressConfigBean m_addressConfigBean = ConfigManager.getInstance().getHttpRefAddressConfigBean(priorityRoom.getName(), addressConfig.getRef());
                address = m_addressConfigBean;
                if (address == null) {
                    address = addressConfig;
                }
                break;
            }
        }
        return address;
    }

    /**
     * 使用默认的机房 获取指定的地址配置数据
     *
     * @param refName - 地址名称
     * @return
     */
    public String getAddressConfigValue(String refName) {
        Room priorityRoom = mHttpAddressBean.getPriorityRoom();
        // Returns an empty string when there is no room, no server list or no matching name;
        // otherwise it returns the priority value of the override or of the parsed server, which
        // can be null if none was ever set.
        if (priorityRoom == null || priorityRoom.getServerList() == null) {
            return "";
        }
        for (AddressConfigBean addressConfig : priorityRoom.getServerList()) {
            if (addressConfig.getName().equals(refName)) {
                AddressConfigBean config = ConfigManager.getInstance().getHttpRefAddressConfigBean(priorityRoom.getName(), addressConfig.getRef());
                if (config != null) {
                    return config.getPriorityValue();
                } else {
                    return addressConfig.getPriorityValue();
                }
            }
        }
        return "";
    }

    /**
     * 获取所有机房信息
     *
     * @return
     */
    public ArrayList<Room> getAllRoom() {
        return mHttpAddressBean.getRoomList();
    }

    /**
     * 根据服务器地址获取证书路径
     *
     * @param value - 服务器地址
     * @return
     */
    public String getCertificatePath(String value) {
        String ca = null;
        if (mHttpAddressBean == null || mHttpAddressBean.getPriorityRoom() == null || mHttpAddressBean.getPriorityRoom().getServerList() == null) {
            return ca;
        }
        for (AddressConfigBean addressConfig : mHttpAddressBean.getPriorityRoom().getServerList()) {
            // Matches by substring, so a value contained in two priority values picks the earlier
            // server in list order; the result is null when nothing matches.
            if (addressConfig.getPriorityValue().contains(value)) {
                ca = addressConfig.getCertificatePath();
                break;
            }
        }
        return ca;
    }

    /**
     * 获取当前使用机房
     *
     * @return
     */
    public Room getCurrentRoom() {
        return mHttpAddressBean.getPriorityRoom();
    }

    /**
     * 获取http_address配置类
     *
     * @return
     */
    public HttpAddressBean getHttpAddressBean() {
        return mHttpAddressBean;
    }

    /**
     * 根据机房名称获取机房信息
     *
     * @param roomName 机房名称
     * @return
     */
    public Room getRoom(String roomName) {
        ArrayList<Room> allRoom = mHttpAddressBean.getRoomList();
        // Exact, case-sensitive name match in document order; null when no room has that name.
        for (Room room : allRoom) {
            if (room.getName().equals(roomName)) {
                return room;
            }
        }
        return null;
    }

    /**
     * 获取对应url的名称
     *
     * @param value - 服务器地址
     * @return
     */
    public String getUrlName(String value) {
        String name = null;
        // Uses the same substring matching as getCertificatePath but returns the server name; it
        // reads the priority room and its server list without checking them, so a completed parse
        // is required.
        for (AddressConfigBean addressConfig : mHttpAddressBean.getPriorityRoom().getServerList()) {
            if (addressConfig.getPriorityValue().contains(value)) {
                name = addressConfig.getName();
                break;
            }
        }
        return name;
    }

    /**
     * 通过机房名称获取某一个地址配置
     *
     * @param roomName  - 机房名称
     * @param urlRefKey - 活动地址名称或者推送地址名称
     * @return
     */
    public AddressConfigBean getAddressConfigBean(String roomName, String urlRefKey) {
        // Unlike the single-argument overload, this searches the named room rather than the
        // priority room, and a ConfigManager override for that room and the server's ref replaces
        // the parsed server.
        Room room = getRoom(roomName);
        if (room == null) {
            return null;
        }
        ArrayList<AddressConfigBean> addressConfigList = room.getServerList();
        AddressConfigBean findConfigBean = null;
        for (AddressConfigBean addressConfigBean : addressConfigList) {
            if (addressConfigBean.getName().equals(urlRefKey)) {
                findConfigBean = addressConfigBean;// 先取出默认的地址
                AddressConfigBean m_addressConfigBean = ConfigManager.getInstance().getHttpRefAddressConfigBean(
                        room.getName(), addressConfigBean.getRef());
                if (m_addressConfigBean != null) {
                    findConfigBean = m_addressConfigBean;
                }
                break;
            }
        }
        return findConfigBean;
    }

    /**
     * 切换到指定名称且state为1的机房
     *
     * @param roomName 机房名称
     */
    public boolean changeRoom(String roomName) {
        ArrayList<Room> roomList = mHttpAddressBean.getRoomList();
        for (Room room : roomList) {
            // A room with the given name but a state other than 1 gives false and leaves the
            // priority room unchanged; the current room can be selected again.
            if (room.getName().equals(roomName) && room.getState() == 1) {
                mHttpAddressBean.setPriorityRoom(room);
                return true;
            }
        }
        return false;
    }
}
