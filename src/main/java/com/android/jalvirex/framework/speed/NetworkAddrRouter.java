/*
 * Chooses a preferred HTTP room (a group of servers) by speed-testing each room's main-site
 * addresses, then picks an address for every server in that room, and also starts socket address
 * routing. routeNetworkAddressSpeed resets the per-run flags and starts two threads: a timer that
 * forces the finish broadcast after the configured time, and a worker that routes sockets, builds
 * the room data with initHttpRouteData and picks the room. Every room choice ends in
 * onChoicePriorityRoomFinish followed by startHttpAddrSpeed. startHttpAddrSpeed sets
 * mAddressBeanCount, and each finished server decrements it through onSpeedFinish, which sends the
 * finish broadcast once it reaches zero. The timer thread, the worker and the speed-test callbacks
 * all read and write the same instance fields.
 */
package com.android.jalvirex.framework.speed;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.config.HttpAddressBean;
import com.android.thinkive.framework.config.parse.SocketAddressParser;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.RandomUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NetworkAddrRouter {
    /**
     * Sent through LocalBroadcastManager by onSpeedFinish or by the timer in onSpeedForceFinish,
     * whichever comes first; speedFinishFlag keeps it to one send per run.
     */
    public static final String ACTION_NETWORK_ADDR_SPEED_FINISH = "action_network_addr_speed_finish";
    /**
     * Sent by onChoicePriorityRoomFinish after the priority room is set and its servers have
     * provisional addresses.
     */
    public static final String ACTION_NETWORK_PRIORITY_ROOM_CREATE_FINISH = "action_network_priority_room_route_finish";

    // 模块中全局公有的变量
    private HttpAddressBean mHttpAddressBean = ConfigManager.getInstance().getHttpAddressBean();
    /** Http 机房测速的数组 **/
    private ArrayList<HttpAddressBean.Room> mAllRooms;
    // Room route state, reset at the start of each call to routeNetworkAddressSpeed.
    private boolean isFirstSuccess = true; //第一个成功为最优机房
    /**
     * Set by onAllFailed, so that onAllFinish does not choose a second room after a fallback room
     * has already been chosen.
     */
    private boolean isAllFailed = false;
    /** Http 机房测速器 **/
    private IOnHttpSpeedResultListener mRoomRouteListener = new IOnHttpSpeedResultListener() {

        @Override
        public void onSuccess(String value) {
            // The value is one of the main-site domains or IPs passed in by routeRoomByMainSite,
            // and all of them were put in the map. A value shared by two rooms resolves to the
            // room that initHttpRouteData processed last.
            HttpAddressBean.Room successRoom = mMainSiteValueOfRoomMap.get(value);
            // setPriorityRoom has to come before onChoicePriorityRoomFinish and
            // startHttpAddrSpeed, because both read getPriorityRoom.
            if (isFirstSuccess && "1".equals(mRoomMode)) {
                //如果是按主应用测速，有任一成功即停止测速, 回调最优机房
                Log.d("新版地址测速，Http机房选择首次成功，地址：" + value + "，选择的优先机房：" + successRoom.getName());
                isFirstSuccess = false;
                HttpRouteCacheManager.getInstance().putCachePriorityRoom(successRoom.getName());
                mHttpAddressBean.setPriorityRoom(successRoom);
                onChoicePriorityRoomFinish();
                startHttpAddrSpeed();
            }
            // State 1 is what randomChoiceRoom uses to pick among usable rooms when the mode is
            // not "1".
            successRoom.setState(1);
            Log.d("新版地址测速，记录可用Http机房，地址：" + value + "，机房名称：" + successRoom.getName());
        }

        @Override
        public void onFailed(String value) {
            // 测速失败，优先机房切换
            HttpAddressBean.Room failedRoom = mMainSiteValueOfRoomMap.get(value);
            // A room that has both main-site domains and IPs sits twice in the temp list.
            // remove(Object) drops only the first copy, so such a room can still be drawn until a
            // second of its addresses fails.
            failedRoom.setState(0);
            Log.d("新版地址测速，记录不可用Http机房，地址：" + value + "，机房名称：" + failedRoom.getName());
            mMainSiteValueOfRoomMapTemp.remove(failedRoom);
            // In mode "1", once the room has been decided, a failure only records the room's
            // state.
            if (!isFirstSuccess && "1".equals(mRoomMode)) {
                return;
            }
            // Moves the priority to a random room still in the list. Example: temp [A, A, B], an
            // address of A fails, leaving [A, B], and the draw is over size 2. If the list is
            // empty, the failed room is kept.
            if (mMainSiteValueOfRoomMapTemp.size() > 0) {
                int randomNumber = RandomUtil.getRandom(mMainSiteValueOfRoomMapTemp.size());
                HttpAddressBean.Room room = mMainSiteValueOfRoomMapTemp.get(randomNumber);
                mHttpAddressBean.setPriorityRoom(room);
            } else {
                mHttpAddressBean.setPriorityRoom(failedRoom);
            }
            // Only gives the new priority room's servers provisional addresses. No broadcast is
            // sent and no address speed test starts here.
            initHttpAddress();
        }

        @Override
        public void onAllFailed() {
            Log.d("新版地址测速，Http机房选择测速全部失败！");
            isAllFailed = true;

            // A cached room name that still matches a configured room wins. Otherwise
            // randomChoiceRoom falls back through its tiers.
            if (mCachePriorityRoom != null) {
                mHttpAddressBean.setPriorityRoom(mCachePriorityRoom);
                Log.d("新版地址测速，选取了上次缓存的机房：" + mCachePriorityRoom.getName());
                onChoicePriorityRoomFinish();
                startHttpAddrSpeed();
            } else {
                randomChoiceRoom();
            }
        }

        @Override
        public void onAllFinish() {
            // 测速全部完成回调
            if (isAllFailed) {
                return;
            }

            // Outside mode "1", successes and failures only mark room states, and the room is
            // chosen here at random from the state-1 rooms.
            if (!"1".equals(mRoomMode)) {
                //如果不是按主应用测速，全部测速完成后随机选取可用机房
                randomChoiceRoom();
            }
        }
    };
    /** Http 主地址的数组**/
    private ArrayList<AddressConfigBean> mMainSiteList;
    /** Http 主地址与机房的Map **/
    private HashMap<AddressConfigBean, HttpAddressBean.Room> mMainSiteRoomMap;
    /** Http 主地址集合(地址Value) 与 机房的Map (可能为域名或IP) **/
    private HashMap<String, HttpAddressBean.Room> mMainSiteValueOfRoomMap;
    /** Http 主地址集合(地址Value) 与 机房的 临时动态数组 （可能为域名或IP, 出现错误时做剔除失败的机房使用 ） **/
    private ArrayList<HttpAddressBean.Room> mMainSiteValueOfRoomMapTemp;
    /** 机房选择的方式，根据具体的投产参数配置 **/
    private String mRoomMode;
    /** 测速前的的可用的机房 **/
    private ArrayList<HttpAddressBean.Room> mUsableRoomsBeforeRoute;
    /** Http 优选机房（缓存） **/
    private HttpAddressBean.Room mCachePriorityRoom;

    // ###############################################################//
    //                          测速数据                                //
    //                                                           //
    //##############################################################//
    private int mAddressBeanCount = 0;
    /**
     * True once ACTION_NETWORK_ADDR_SPEED_FINISH has been sent in the current run.
     * routeNetworkAddressSpeed resets it.
     */
    private boolean speedFinishFlag = false;

    private NetworkAddrRouter() {
    }

    /**
     * 获取NetworkAddrRouter的单例
     */
    public static synchronized NetworkAddrRouter getInstance() {
        // Holder is loaded on the first call, which creates the single instance lazily.
        return Holder.sInstance;
    }

    /****************** Socket 测速 **********************/
    /**
     * Socket 无机房，  直接按照IP 和 domain的优先级测速，来确定链接地址
     */
    private void engineSocketPrioritySpeed() {
        // Routes every socket server except null entries, names listed in
        // SocketAddressParser.refServiceNameList, and those with no value or no router. A null
        // listener is passed, so these results never touch mAddressBeanCount or the broadcasts.
        ArrayList<AddressConfigBean> serverList = ConfigManager.getInstance().getSocketAddressBean().getServerList();
        if (serverList == null || serverList.size() == 0) {
            return;
        }
        for (AddressConfigBean addressConfigBean : serverList) {
            if (addressConfigBean == null) {
                continue;
            }
            if (SocketAddressParser.refServiceNameList.contains(addressConfigBean.getName())) {
                continue;
            }
            if (addressConfigBean.getValue() == null) {
                continue;
            }
            if(addressConfigBean.getRouter() == null){
                continue;
            }
            addressConfigBean.getRouter().route(addressConfigBean, null);
        }
    }

    /******************* Http 测速 ************************/
    private boolean initHttpRouteData() {
        // Rebuilds every per-run collection, so entries from an earlier run are not carried over.
        mRoomMode = mHttpAddressBean.getRoomMode();

        mMainSiteValueOfRoomMap = new HashMap<>();
        mMainSiteValueOfRoomMapTemp = new ArrayList<>();
        mMainSiteList = new ArrayList<>();
        mMainSiteRoomMap = new HashMap<>();
        mAllRooms = new ArrayList<>();
        mUsableRoomsBeforeRoute = new ArrayList<>();

        mAllRooms = mHttpAddressBean.getRoomList();

        // With no rooms, mMainSiteList stays empty, and the worker ends up in its "no room data"
        // branch.
        if (mAllRooms == null || mAllRooms.size() <= 0) {
            return false;
        }
        // 机房里主Server地址， 与机房的关系
        for (HttpAddressBean.Room room : mAllRooms) {
            // Illegal rooms get no main-site entry and are never added to mUsableRoomsBeforeRoute.
            if (!checkRoomLegal(room)) {
                continue;
            }

            // Resolves a ref, so the map keys and tested values come from the referenced bean when
            // one exists.
            AddressConfigBean mainSiteAddress = findMainSiteFromRoom(room);
            if (mainSiteAddress != null) {
                mMainSiteList.add(mainSiteAddress);
                mMainSiteRoomMap.put(mainSiteAddress, room);
                putAddressValueAndRoomToMap(mainSiteAddress.getDomainList(), room);
                putAddressValueAndRoomToMap(mainSiteAddress.getIpList(), room);
            }

            if (room.getState() == 1) {
                mUsableRoomsBeforeRoute.add(room);
            }
        }

        // The cached name is saved by mRoomRouteListener when a room wins in mode "1".
        String name = HttpRouteCacheManager.getInstance().getCachePriorityRoom();
        mCachePriorityRoom = findRoomByName(name);

        if (Log.isDebug) {
            StringBuilder builder = new StringBuilder();
            for (HttpAddressBean.Room room : mAllRooms) {
                builder.append(room.getName()).append("、");
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            Log.d("新版地址测速，测速前的机房数据：" + builder.toString());
            Log.d("新版地址测速，上次缓存的优先机房：" + name);
        }

        // True only when at least two rooms have a main site. Example: three rooms, one with no
        // mainSite, gives two entries and so a speed test. A single entry is chosen directly
        // without testing.
        return (mMainSiteList.size() > 1);
    }

    /**
     * 随机地址Value
     */
    private void randomChoiceAddress(AddressConfigBean mAddressConfigBean) {
        // A random domain is preferred. A random IP is used only when there are no domains, and
        // the priority value stays unchanged when both lists are empty.
        ArrayList<String> mDomainAddressList = mAddressConfigBean.getDomainList();
        ArrayList<String> mIPAddressList = mAddressConfigBean.getIpList();

        if (mDomainAddressList.size() > 0) {
            int position = RandomUtil.getRandom(mDomainAddressList.size());
            mAddressConfigBean.setPriorityValue(mDomainAddressList.get(position));
        } else if (mIPAddressList.size() > 0) {
            int position = RandomUtil.getRandom(mIPAddressList.size());
            mAddressConfigBean.setPriorityValue(mIPAddressList.get(position));
        }
    }

    /**
     * 随机选择一个机房作为优先机房，并开始该机房的地址测速
     */
    private void randomChoiceRoom() {
        // Falls back in three tiers: rooms marked state 1 now, then rooms that had state 1 before
        // the test, then any configured room. The last tier does not check checkRoomLegal.
        ArrayList<HttpAddressBean.Room> usableRooms = new ArrayList<>();
        for (HttpAddressBean.Room room : mAllRooms) {
            if (room.getState() == 1) {
                usableRooms.add(room);
            }
        }
        if (usableRooms.size() > 0) {
            int randomNumber = RandomUtil.getRandom(usableRooms.size());
            mHttpAddressBean.setPriorityRoom(usableRooms.get(randomNumber));
            Log.d("新版地址测速，从可用机房中，随机选取了一个机房：" + mHttpAddressBean.getPriorityRoom().getName());
        } else if (mUsableRoomsBeforeRoute != null && mUsableRoomsBeforeRoute.size() > 0) {
            //随机本地配置的可用机房
            int randomNumber = RandomUtil.getRandom(mUsableRoomsBeforeRoute.size());
            mHttpAddressBean.setPriorityRoom(mUsableRoomsBeforeRoute.get(randomNumber));
            Log.d("新版地址测速，从测速前配置的可用机房中，随机选取了一个机房：" + mHttpAddressBean.getPriorityRoom().getName());
        } else {
            //随机全部机房
            int randomNumber = RandomUtil.getRandom(mAllRooms.size());
            mHttpAddressBean.setPriorityRoom(mAllRooms.get(randomNumber));
            Log.d("新版地址测速，从所有机房中，随机选取了一个机房：" + mHttpAddressBean.getPriorityRoom().getName());
        }
        // Provisional addresses and the room broadcast come first, then the per-server speed test
        // of the chosen room.
        onChoicePriorityRoomFinish();
        startHttpAddrSpeed();
    }

    /**
     * 机房已确定完成后，给优选机房中非引用的Server随机确定一个地址
     */
    private void initHttpAddress() {
        HttpAddressBean httpAddressBean = mHttpAddressBean;
        HttpAddressBean.Room room = httpAddressBean.getPriorityRoom();
        // No priority room has been chosen yet, so there is nothing to fill in.
        if (room == null) return;

        ArrayList<AddressConfigBean> serverList = room.getServerList();
        // Servers that resolve through a ref are skipped, since their address comes from the
        // referenced bean, and servers already speeded keep their tested address. Every other
        // server gets a random domain, or a random IP when there are no domains, as its
        // provisional address before the speed test.
        for (AddressConfigBean bean : serverList) {
            String roomName = room.getName();
            String ref = bean.getRef();
            AddressConfigBean refAddressConfigBean = ConfigManager.getInstance().getHttpRefAddressConfigBean(roomName, ref);
            if (refAddressConfigBean != null) {
                continue;
            }
            if (bean.getIsSpeeded().get()) {
                continue;
            }
            ArrayList<String> domainList = bean.getDomainList();
            ArrayList<String> ipList = bean.getIpList();
            if (domainList.size() > 0) {
                int position = RandomUtil.getRandom(domainList.size());
                String value = domainList.get(position);
                bean.setPriorityValue(value);
            } else if (ipList.size() > 0) {
                int position = RandomUtil.getRandom(ipList.size());
                String value = ipList.get(position);
                bean.setPriorityValue(value);
            }
        }
    }

    /**
     * 对各机房主地址的所有域名和IP测速
     */
    private void routeRoomByMainSite(ArrayList<AddressConfigBean> mainSiteList, IOnHttpSpeedResultListener listener) {
        // Flattens every room's main-site domains and IPs into one list and tests them in a single
        // HttpSpeedRouter call. This router is built with true, while the per-server tests use
        // false.
        ArrayList<String> mainSiteValueList = new ArrayList<>();
        for (AddressConfigBean address : mainSiteList) {
            mainSiteValueList.addAll(address.getDomainList());
            mainSiteValueList.addAll(address.getIpList());
        }
        HttpSpeedRouter router = new HttpSpeedRouter(true);
        router.setSpeedPath(mHttpAddressBean.getSpeedUrl());
        router.speedMultiAddress(listener, mainSiteValueList);
    }

    /**
     * 在测速前做数据检查，做返回boolean值，判断出是否需要测速，
     * 1. 在集合中存在多个domain，
     * 2. domain地址中有且仅有一个domain, 但同时存在Ip地址集合
     * 3. domain地址中有且仅有一个domain, 无IP地址集合， 可以不测速,  直接使用
     * 4. 无domain地址时转为IP测速
     */
    private boolean checkBeforeDomainSpeed(AddressConfigBean mAddressConfigBean) {
        // Returns false when the server was handled here. With no domains it goes to the IP path.
        // With exactly one domain and no IPs, that domain is taken and counted as finished. One
        // domain together with IPs returns true, so the domain is tested and the IPs are the
        // fallback.
        ArrayList<String> mDomainAddressList = mAddressConfigBean.getDomainList();
        if (mDomainAddressList == null || mDomainAddressList.size() <= 0) {
            // If the IP list is also empty, this path calls no onSpeedFinish for the server, so
            // the finish broadcast then comes from the timer or from other servers.
            speedIPAddress(mAddressConfigBean, false);
            return false;
        }
        if (mDomainAddressList.size() == 1) {
            ArrayList<String> mIPAddressList = mAddressConfigBean.getIpList();
            if (mIPAddressList == null || mIPAddressList.size() == 0) {
                mAddressConfigBean.setPriorityValue(mDomainAddressList.get(0));
                onSpeedFinish();
                Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择成功，只配了一个domain地址，选择的是：" + mAddressConfigBean.getPriorityValue());
                return false;
            }
        }
        return true;
    }

    private void speedDomainAddress(AddressConfigBean mAddressConfigBean) {
        if (!checkBeforeDomainSpeed(mAddressConfigBean)) {
            return;
        }
        ArrayList<String> mainSiteValueList = mAddressConfigBean.getDomainList();
        // The domain listener's onAllFailed moves on to speedIPAddress instead of picking a random
        // address.
        OnHttpDomainAddressSpeedListener listener = new OnHttpDomainAddressSpeedListener(mAddressConfigBean);
        HttpSpeedRouter router = new HttpSpeedRouter(false);
        router.setSpeedPath(mHttpAddressBean.getSpeedUrl());
        router.speedMultiAddress(listener, mainSiteValueList);
    }

    /**
     * More than one IP is speed-tested, and exactly one is taken directly and counted. With no
     * IPs, the server is counted and given a random address only after a domain test failed.
     * Example: domains fail and there are no IPs, so randomChoiceAddress picks a random domain.
     */
    private void speedIPAddress(AddressConfigBean mAddressConfigBean, boolean isDomainFailed) {
        ArrayList<String> mIPAddressList = mAddressConfigBean.getIpList();
        if (mIPAddressList != null && mIPAddressList.size() > 1) {
            OnHttpAddressSpeedListener listener = new OnHttpAddressSpeedListener(mAddressConfigBean);
            HttpSpeedRouter router = new HttpSpeedRouter(false);
            router.setSpeedPath(mHttpAddressBean.getSpeedUrl());
            router.speedMultiAddress(listener, mIPAddressList);
        } else if (mIPAddressList != null && mIPAddressList.size() == 1){
            mAddressConfigBean.setPriorityValue(mIPAddressList.get(0));
            onSpeedFinish();
            Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择成功，选择了唯一IP地址，domain测速是否失败：" + isDomainFailed + "，选择的地址是：" + mAddressConfigBean.getPriorityValue());
        }

        if (isDomainFailed && (mIPAddressList == null || mIPAddressList.size() == 0)) {
            onSpeedFinish();
            randomChoiceAddress(mAddressConfigBean);
            Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择全部失败，随机选择了："+mAddressConfigBean.getPriorityValue());
        }
    }

    /**
     * 判断当前机房是否合法，是否可以测速
     */
    private boolean checkRoomLegal(HttpAddressBean.Room room) {
        // A room can be tested only when it names a main site and has at least one server.
        if (room == null) {
            return false;
        }
        if (!TextUtils.isEmpty(room.getMainSite()) && room.getServerList() != null &&
                room.getServerList().size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Each value points to this room, and a later room overwrites a shared value. The room is
     * appended to the temp list once per non-empty list, so once for domains and once again for
     * IPs.
     */
    private void putAddressValueAndRoomToMap(ArrayList<String> list, HttpAddressBean.Room room) {
        if (list != null && list.size() > 0) {
            for (String value : list) {
                mMainSiteValueOfRoomMap.put(value, room);
            }
            mMainSiteValueOfRoomMapTemp.add(room);
        }
    }

    /**
     * 按配置找到各 Room 的主应用的 Server 节点 （主应用不一定是 serverList 的第一个元素）
     */
    private AddressConfigBean findMainSiteFromRoom(HttpAddressBean.Room room) {
        // The main site is the first server whose name equals getMainSite, which checkRoomLegal
        // has already shown is not empty.
        ArrayList<AddressConfigBean> serverList = room.getServerList();
        for (AddressConfigBean bean : serverList) {
            if (room.getMainSite().equals(bean.getName())) {
                AddressConfigBean refBean = ConfigManager.getInstance().getHttpRefAddressConfigBean(room.getName(), bean.getRef());
                return (refBean != null ? refBean : bean);
            }
        }
        return null;
    }

    /**
     * 按机房名字找到所对应的链接的机房
     */
    private HttpAddressBean.Room findRoomByName(String name) {
        // Searches the current room list, so a cached name that no longer matches any room yields
        // null.
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        ArrayList<HttpAddressBean.Room> rooms = mHttpAddressBean.getRoomList();
        if (rooms != null && rooms.size() > 0) {
            for (HttpAddressBean.Room room : rooms) {
                if (name.equals(room.getName())) {
                    return room;
                }
            }
        }
        return null;
    }

    /**
     * 发送消息通知机房选择流程完成
     */
    private void onChoicePriorityRoomFinish() {
        // Provisional addresses are assigned before the broadcast, so the priority room's servers
        // already hold a value when it is sent.
        initHttpAddress();

        Log.d("新版地址测速，广播通知机房选择流程完成。");
        Intent intent = new Intent(ACTION_NETWORK_PRIORITY_ROOM_CREATE_FINISH);
        LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * 发送消息通知测速结束
     */
    private void onSpeedFinish() {
        // Pre-decrements and broadcasts only when this call brings the count to zero or below.
        // Example: count 3, three calls give 2, 1 and 0, and the third sends the broadcast.
        // Decrements made directly in startHttpAddrSpeed never broadcast.
        --mAddressBeanCount;
        if (mAddressBeanCount <= 0 && speedFinishFlag == false) {
            Intent intent = new Intent(ACTION_NETWORK_ADDR_SPEED_FINISH);
            LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
            speedFinishFlag = true;
        }
        Log.d("新版地址测速，一个地址测速结束，还有" + mAddressBeanCount + "个地址没结束。");
    }

    /**
     * 发送消息通知测速结束
     */
    private void onSpeedForceFinish() {
        // Timer path: the broadcast is sent if it has not gone out yet, whatever mAddressBeanCount
        // is.
        if (speedFinishFlag == false) {
            Intent intent = new Intent(ACTION_NETWORK_ADDR_SPEED_FINISH);
            LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
            speedFinishFlag = true;
        }
        Log.d("新版地址测速，一个地址测速结束，还有" + mAddressBeanCount + "个地址没结束。");
    }

    /**
     * Http 地址测速流程控制
     */
    private void startHttpAddrSpeed() {
        // 测速前的数据状态维护：
        HttpAddressBean.Room priorityRoom = mHttpAddressBean.getPriorityRoom();
        // Every caller sets the priority room first. A null or empty server list leaves the count
        // as it was and starts no tests.
        ArrayList<AddressConfigBean> serverList = priorityRoom.getServerList();
        if (null != serverList && serverList.size() > 0) {
            mAddressBeanCount = serverList.size();
            for (AddressConfigBean bean : serverList) {
                String roomName = priorityRoom.getName();
                String ref = bean.getRef();
                AddressConfigBean refAddressConfigBean = ConfigManager.getInstance().getHttpRefAddressConfigBean(roomName, ref);
                // Servers resolved through a ref are counted as done without a test or a broadcast
                // check.
                if (refAddressConfigBean != null) {
                    --mAddressBeanCount;
                    continue;
                }

                String name = bean.getName();

                // A server not marked for routing gets a random address and is counted as finished
                // through onSpeedFinish.
                if (!bean.isRoute()){
                    randomChoiceAddress(bean);
                    onSpeedFinish();
                    Log.d("新版地址测速，地址[" + name + "]未配置需要选择地址，随机选取地址：" + bean.getPriorityValue());
                    continue;
                }

                // The flag is set by OnHttpAddressSpeedListener.onSuccess and is not reset
                // anywhere in this class, so a server that won a test keeps its address in later
                // runs.
                if (bean.getIsSpeeded().get()) {
                    --mAddressBeanCount;
                    Log.d("新版地址测速，地址[" + name + "]已经选取过地址，不需要再选取地址，当前地址为：" + bean.getPriorityValue());
                    continue;
                }
                // The count for this server drops later, when its test reports success, a
                // single-choice pick, or total failure.
                speedDomainAddress(bean);
            }
        }
    }

    /**
     * 主入口调用 测速
     */
    public void routeNetworkAddressSpeed() {
        // These flags are reset per run. mAddressBeanCount is reset only when startHttpAddrSpeed
        // runs.
        speedFinishFlag = false;
        isFirstSuccess = true;
        isAllFailed = false;
        // Passed to Thread.sleep, so it is a number of milliseconds.
        final int speedTime = mHttpAddressBean.getSpeedTime();

        //延时 n秒后强制通知测速结束
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An interrupted sleep is ignored, and the forced finish still fires at once.
                    Thread.sleep(speedTime);
                } catch (Exception e) {
                }
                onSpeedForceFinish();
            }
        }).start();

        // Socket 针对IP和domain 环路循环地选取IP
        new Thread() {
            @Override
            public void run() {
                super.run();

                // Socket routing runs only when the value is exactly "true" (the default). It runs
                // on this worker thread before the HTTP room data is built.
                String disableSocketValue = ConfigManager.getInstance().getSystemConfigValue("supportSocketEnable", "true");
                if ("true".equals(disableSocketValue)) {
                    engineSocketPrioritySpeed();
                }

                // Two or more main sites lead to a speed test, exactly one picks that room, rooms
                // without usable main sites lead to a random room, and no rooms at all only log.
                // In that last case only the timer sends the finish broadcast.
                boolean isNeedRouterRoom = initHttpRouteData();
                if (isNeedRouterRoom) {
                    // 机房有待选择
                    Log.d("新版地址测速，开始对可用的机房进行测速，以选出最优机房");
                    routeRoomByMainSite(mMainSiteList, mRoomRouteListener);

                } else if (mMainSiteList.size() == 1) {
                    // 选取了一个包含主应用的机房，或者直接主应用就是一个
                    AddressConfigBean addressConfigBean = mMainSiteList.get(0);
                    HttpAddressBean.Room room = mMainSiteRoomMap.get(addressConfigBean);
                    mHttpAddressBean.setPriorityRoom(room);
                    onChoicePriorityRoomFinish();
                    startHttpAddrSpeed();

                } else if (mHttpAddressBean.getRoomList() != null && mHttpAddressBean.getRoomList().size() > 0) {
                    Log.w("新版地址测速，没有配置具有主应用的可用机房数据！");
                    randomChoiceRoom();

                } else {
                    Log.w("新版地址测速，没有配置机房数据！");
                }
            }
        }.start();

    }

    /**
     * JVM class initialization creates sInstance once, the first time Holder is touched.
     */
    private static final class Holder {
        private static final NetworkAddrRouter sInstance = new NetworkAddrRouter();
    }

    /**
     * Http 域名测速结果回调，域名全部失败时转为IP测速
     */
    private class OnHttpDomainAddressSpeedListener extends OnHttpAddressSpeedListener {

        private OnHttpDomainAddressSpeedListener(AddressConfigBean addressConfigBean) {
            super(addressConfigBean);
        }

        @Override
        public void onAllFailed() {
            // Switches to IPs with isDomainFailed true, and speedIPAddress decides whether and
            // when the server is counted as finished.
            speedIPAddress(mAddressConfigBean, true);
        }
    }

    /**
     * Http 第二级地址测速结果回调，成功优先执行，失败做二级地址的轮询替换
     */
    private class OnHttpAddressSpeedListener implements IOnHttpSpeedResultListener {

        /**
         * Copies of the bean's lists, so removing failed values never changes the bean's own
         * lists.
         */
        ArrayList<String> ipListTemp = new ArrayList<>();
        ArrayList<String> domainListTemp = new ArrayList<>();
        AddressConfigBean mAddressConfigBean;

        private OnHttpAddressSpeedListener(AddressConfigBean addressConfigBean) {
            mAddressConfigBean = addressConfigBean;
            ipListTemp.clear();
            domainListTemp.clear();
            if (mAddressConfigBean != null && mAddressConfigBean.getIpList() != null) {
                ipListTemp.addAll(mAddressConfigBean.getIpList());
            }
            if (mAddressConfigBean != null && mAddressConfigBean.getDomainList() != null) {
                domainListTemp.addAll(mAddressConfigBean.getDomainList());
            }
        }

        @Override
        public synchronized void onSuccess(String value) {
            if (!mAddressConfigBean.getIsSpeeded().get()) {
                mAddressConfigBean.setPriorityValue(value);
                mAddressConfigBean.getIsSpeeded().getAndSet(true);
                onSpeedFinish();
                Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择成功，选择的是：" + mAddressConfigBean.getPriorityValue());
            } else {
                Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择成功，选择的是：" + mAddressConfigBean.getPriorityValue() + "，但之前已经有过成功地址了。");
            }
        }

        @Override
        public void onFailed(String value) {
            // 失败处理：
            if (domainListTemp != null && domainListTemp.size() > 0) {
                domainListTemp.remove(value);
                if (domainListTemp.size() > 0) {
                    int index = RandomUtil.getRandom(domainListTemp.size());
                    mAddressConfigBean.setPriorityValue(domainListTemp.get(index));
                } else {
                    mAddressConfigBean.setPriorityValue(value);
                }
            } else if (ipListTemp != null && ipListTemp.size() > 0) {
                ipListTemp.remove(value);
                if (ipListTemp.size() > 0) {
                    int index = RandomUtil.getRandom(ipListTemp.size());
                    mAddressConfigBean.setPriorityValue(ipListTemp.get(index));
                } else {
                    mAddressConfigBean.setPriorityValue(value);
                }
            }
        }

        @Override
        public void onAllFinish() {
        }

        @Override
        public void onAllFailed() {
            // 当与第二级地址都失败的情况，随机选取一个地址，选取前置通知测速
            onSpeedFinish();
            randomChoiceAddress(mAddressConfigBean);
            Log.d("新版地址测速，地址[" + mAddressConfigBean.getName() + "]选择全部失败，随机选择了："+mAddressConfigBean.getPriorityValue());
        }
    }
}
