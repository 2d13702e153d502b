/*
 * Probes the candidate addresses of one configured server group, ranks the results and records the
 * winning address both in the group's config bean and in preferences under the group name plus
 * PRIORITY_KEY. route() restores the address saved by an earlier run. stationSpeedStart probes the
 * domain list first and falls back to the IP list through ipStationSpeed; it hands a ranked list
 * of SocketSpeedResponse entries to the SpeedResponseListener from the probe threads' callbacks.
 * stationSwitchStart takes such a list, persists the best entry, moves linked groups to the
 * address at the same index and broadcasts the change. Each completed probe round stores an
 * unsorted copy of its results in cacheResponses, which the two stationReallocate methods re-rank
 * without probing again.
 */
package com.android.jalvirex.framework.speed;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.config.ConfigManager;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.jalvirex.framework.util.RandomUtil;
import com.android.jalvirex.framework.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @Description 类描述:路由器信息。包括ValidValues,PriorityValue
 */

public class BaseRouter implements IRoute {
    public static final String PRIORITY_KEY = "_PriorityValue";
    /**
     * 上一次测试结果
     */
    static final String VALID_KEY = "_ValidValues";
    /**
     * Replaced by addOptions and emptied by stationSwitchEnd.
     */
    protected SpeedOptions mSpeedOptions = new SpeedOptions();
    /**
     * 服务器优先地址
     */
    protected String priorityValue;
    /**
     * 解析时间标志，时间@@服务地址
     */
    protected String timeFlagValue;
    //优先级快速缓存
    ArrayList<SocketSpeedThread.SocketSpeedResponse> cacheResponses = new ArrayList<>();
    /**
     * 站点切换结束标志
     */
    protected boolean stationSpeedEndFlag = true;
    /**
     * Set only in the constructor. When true, probes are submitted to a ThreadManager instead of
     * each running on its own Thread.
     */
    protected boolean isSpeedThreadPoolMode = false;

    public BaseRouter() {
        // The default is "false", and only the exact lowercase string "true" turns pool mode on,
        // so values such as "TRUE" or "1" leave it off.
        String systemConfigValue = ConfigManager.getInstance().getSystemConfigValue("isSpeedThreadPoolMode",
                "false");
        isSpeedThreadPoolMode = "true".equals(systemConfigValue);
    }

    /**
     * @Description 方法描述：读取磁盘中上一次保存的优先地址，并设置到配置中
     */
    @Override
    public void route(AddressConfigBean addressConfigBean, final SpeedResponseListener respond) {
        //从磁盘中读取上一次优先级最优的服务地址
        String name = addressConfigBean.getName();
        // Besides returning the address, getDiskPriorityValue also fills timeFlagValue when the
        // saved value carries a time prefix.
        priorityValue = getDiskPriorityValue(name);
        // This list is written by stationSwitchStart under the same name-based key. Here it is
        // only logged and is not applied to the bean.
        String _ValidValues = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), name + "_ValidValues");
        Log.w(getClass().getSimpleName() + " " + addressConfigBean.getName() + " get _PriorityValue: " + priorityValue);
        Log.w(getClass().getSimpleName() + " " + addressConfigBean.getName() + " get _ValidValues: " + _ValidValues);
        // An empty or missing saved value leaves the bean's current priority value unchanged.
        // route never calls respond.
        if (!TextUtils.isEmpty(priorityValue)) {
            addressConfigBean.setPriorityValue(priorityValue);
        }
    }

    /** 从磁盘读取保存的优先地址，带时间标志（时间@@地址）时拆分出时间和地址 **/
    private String getDiskPriorityValue(String sName) {
        // For a group named "A" the key is "A_PriorityValue".
        String value = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), sName + PRIORITY_KEY);
        // The "@@" form is written by stationSwitchStart when the route strategy is "1". For
        // example, "T@@x" sets timeFlagValue to "T" and returns "x".
        if (!TextUtils.isEmpty(value) && value.contains("@@")) {
            String[] split = value.split("@@");
            timeFlagValue = split[0];
            // Only the first two parts of the split are used. A plain value is returned unchanged,
            // and timeFlagValue then keeps its previous content.
            value = split[1];
        }
        // Returns whatever preferences held, which may be empty.
        return value;
    }

    /**
     * @Title:站点重分配
     * @Description:适用于：当前类里的地址都可用的场景，按缓存的测速结果重新分配优先级
     */
    public void stationReallocateWithAllAvailable(AddressConfigBean addressConfigBean, final SpeedResponseListener respond) {
        // When the bean is null or has no addresses, checkException also ends the switch through
        // stationSwitchEnd before this method returns.
        if (checkException(addressConfigBean)) return;
        // Works only from the results of an earlier probe round. If the cache is null or empty,
        // nothing is reassigned and respond is never called.
        if (cacheResponses != null && cacheResponses.size() > 0) {
            ArrayList<Integer> randoms = null;
            // A single cached result is forced to spentMillis 100 and priority 0 and reported as
            // it stands, so the only address always wins.
            if (cacheResponses.size() == 1) {
                SocketSpeedThread.SocketSpeedResponse currResponse = cacheResponses.get(0);
                currResponse.spentMillis = 100L;
                currResponse.priority = 0L;
                if (respond != null) {
                    respond.onResponseSpeedTime(cacheResponses);
                }
                return;
            }
            // Modes other than "0" and "2" keep the priorities left by the probe and only re-sort
            // them.
            String lbMode = addressConfigBean.getLbMode();
            switch (lbMode) {
                case "0":
                    // The entry at the i-th index taken from the random list receives rank i, so
                    // the ranks follow that list's order.
                    randoms = RandomUtil.getRandomWithoutRepe(0, cacheResponses.size());
                    for (int i = 0; i < randoms.size(); i++) {
                        SocketSpeedThread.SocketSpeedResponse currResponse = cacheResponses.get(randoms.get(i));
                        // Entries marked 10000 keep that mark, so they still sort after the
                        // reassigned ranks, which run from 0 to n-1.
                        if (currResponse.priority != 10000L) {
                            currResponse.priority = i;
                        }
                    }
                    break;
                case "2":
                    // Rank equals position in the cache. For example, three entries with the
                    // middle one marked 10000 end up with priorities 0, 10000 and 2.
                    for (int i = 0; i < cacheResponses.size(); i++) {
                        SocketSpeedThread.SocketSpeedResponse currResponse = cacheResponses.get(i);
                        if (currResponse.priority != 10000L) {
                            currResponse.priority = i;
                        }
                    }
                    break;
                default:
                    break;
            }
            // Only a shallow copy is sorted, so cacheResponses keeps its probe order and the next
            // reallocation indexes the same entries. The entry objects themselves are shared and
            // have already been changed above.
            ArrayList<SocketSpeedThread.SocketSpeedResponse> clone = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) cacheResponses.clone();
            //已经分配过自己优先级,所以arraylist排序
            Collections.sort(clone, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
                @Override
                public int compare(SocketSpeedThread.SocketSpeedResponse lhs, SocketSpeedThread.SocketSpeedResponse rhs) {
                    // Ascending priority: the lowest value comes first in the list given to
                    // respond.
                    return (int) (lhs.priority - rhs.priority);
                }
            });
            if (respond != null) {
                respond.onResponseSpeedTime(clone);
            }
        }
    }

    /**
     * @Title:站点重分配
     * @Description:适用于：初次探测结果中的地址都可用
     * 方案：上一次的优先地址排到最后，其余地址从0开始重新分配优先级
     */
    public void stationReallocateWithSpareAvailable(AddressConfigBean addressConfigBean, final SpeedResponseListener respond) {
        // The same guard as the all-available variant: invalid input ends the switch and returns.
        if (checkException(addressConfigBean)) return;
        if (cacheResponses != null && cacheResponses.size() > 0) {
            ArrayList<Integer> randoms = null;
            // As in stationReallocateWithAllAvailable, a single cached result always becomes the
            // winner, with priority 0.
            if (cacheResponses.size() == 1) {
                SocketSpeedThread.SocketSpeedResponse currResponse = cacheResponses.get(0);
                currResponse.spentMillis = 100L;
                currResponse.priority = 0L;
                if (respond != null) {
                    respond.onResponseSpeedTime(cacheResponses);
                }
                return;
            }
            // The address chosen last time, which this variant pushes behind the other addresses.
            String lastPriorityValue = addressConfigBean.getPriorityValue();
            String lbMode = addressConfigBean.getLbMode();
            switch (lbMode) {
                case "0":
                    randoms = RandomUtil.getRandomWithoutRepe(0, cacheResponses.size());
                    for (int i = 0; i < randoms.size(); i++) {
                        SocketSpeedThread.SocketSpeedResponse currResponse = cacheResponses.get(randoms.get(i));
                        if (currResponse.priority != 10000L) {
                            // Example in mode "2": with cache [A, B, C] and last priority B, A
                            // gets 0, B gets 3 and C gets 2. The sorted order is then A, C, B.
                            if (!currResponse.urlAddress.equals(lastPriorityValue)) {
                                currResponse.priority = i;
                            } else {
                                // randoms.size() is one more than the highest rank given to the
                                // other addresses. The previous winner therefore sorts last among
                                // entries not marked 10000.
                                currResponse.priority = randoms.size();
                            }
                        }
                    }
                    break;
                case "2":
                    for (int i = 0; i < cacheResponses.size(); i++) {
                        SocketSpeedThread.SocketSpeedResponse currResponse = cacheResponses.get(i);
                        if (currResponse.priority != 10000L) {
                            if (!currResponse.urlAddress.equals(lastPriorityValue)) {
                                currResponse.priority = i;
                            } else {
                                // Uses the same "one past the last index" value as the random
                                // branch, so the previous winner comes after every position-based
                                // rank.
                                currResponse.priority = cacheResponses.size();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // As above, sorting a copy keeps the cache in probe order while the shared entries
            // carry the new ranks.
            ArrayList<SocketSpeedThread.SocketSpeedResponse> clone = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) cacheResponses.clone();
            //已经分配过自己优先级,所以arraylist排序
            Collections.sort(clone, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
                @Override
                public int compare(SocketSpeedThread.SocketSpeedResponse lhs, SocketSpeedThread.SocketSpeedResponse rhs) {
                    return (int) (lhs.priority - rhs.priority);
                }
            });
            if (respond != null) {
                respond.onResponseSpeedTime(clone);
            }
        }
    }

    /**
     * @Description 方法描述：探测SOCKET服务资源地址（先域名后IP），并返回排序后的测速结果
     */
    protected void stationSpeedStart(final AddressConfigBean addressConfigBean, final boolean isExternalSpeed,
                           final SpeedResponseListener respond) {
        // Mode "-1" skips probing: every configured address is reported with spentMillis 100 and
        // priority 0, in configured order. stationSpeedEndFlag and checkException are bypassed,
        // and a null address list means respond is never called.
        if ("-1".equals(addressConfigBean.getLbMode())) {
            ArrayList<SocketSpeedThread.SocketSpeedResponse> nsResponseArrayList = new ArrayList<>();
            ArrayList<String> serList = addressConfigBean.getValue();
            if (serList != null) {
                for (int i = 0; i < serList.size(); i++) {
                    SocketSpeedThread.SocketSpeedResponse currResponse = new SocketSpeedThread.SocketSpeedResponse();
                    currResponse.urlAddress = serList.get(i);
                    currResponse.spentMillis = 100L;
                    currResponse.priority = 0L;
                    nsResponseArrayList.add(currResponse);
                }
                if (respond != null) {
                    respond.onResponseSpeedTime(nsResponseArrayList);
                }
            }
            return;
        }
        // The flag is cleared before validation. If validation fails, checkException sets it back
        // to true through stationSwitchEnd.
        stationSpeedEndFlag = false;
        if (checkException(addressConfigBean)) return;
        // An external probe goes straight to the IP stage and ignores the domain list.
        if (isExternalSpeed) {
            ipStationSpeed(addressConfigBean, true, respond);
            return;
        }
        // Domains are tried before the plain address list. The address list is used when there are
        // no domains or when the domain stage does not produce a usable winner.
        final ArrayList<String> domainList = addressConfigBean.getDomainList();
        if (domainList != null && domainList.size() > 0) {
            if (domainList.size() == 1) {
                final ArrayList<String> urlValues = addressConfigBean.getValue();
                // With one domain and no address list, the domain becomes the priority value
                // directly. Nothing is probed and respond is not called.
                if (urlValues == null || urlValues.size() == 0) {
                    addressConfigBean.setPriorityValue(domainList.get(0));
                } else {
                    // The single-domain case reacts to the first result it receives rather than
                    // waiting for a count.
                    final ArrayList<SocketSpeedThread.SocketSpeedResponse> cacheDomainSpeedRespond = new ArrayList<>();
                    SocketSpeedThread.SocketSpeedListener listener = new SocketSpeedThread.SocketSpeedListener() {
                        @Override
                        public synchronized void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse result) {
                            cacheDomainSpeedRespond.add(result);
                            // A domain result with spentMillis 10000 or 9999, or a bean that has a
                            // forced selected value, triggers the IP probe. Otherwise the domain
                            // result alone is reported.
                            if (result.spentMillis == 10000L || result.spentMillis == 9999L
                                    || addressConfigBean.isHasSelectPriorityValue()) {
                                ipStationSpeed(addressConfigBean, isExternalSpeed, respond);
                            } else if (respond != null) {
                                respond.onResponseSpeedTime(cacheDomainSpeedRespond);
                            }
                        }
                    };
                    // Only one probe is started here, because the domain list has exactly one
                    // entry.
                    for (String url : domainList) {
                        SocketSpeedThread socketSpeedThread = new SocketSpeedThread(url, listener);
                        socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
                        // Domain probes use the shared ThreadManager instance, whereas
                        // ipStationSpeed creates its own pool for each call.
                        if (isSpeedThreadPoolMode) {
                            ThreadManager.getInstance().submit(socketSpeedThread);
                        } else {
                            socketSpeedThread.start();
                        }
                    }
                }
            } else {
                // With several domains, the decision waits until results for all of them have
                // arrived.
                final ArrayList<SocketSpeedThread.SocketSpeedResponse> cacheDomainSpeedRespond = new ArrayList<>();
                SocketSpeedThread.SocketSpeedListener listener = new SocketSpeedThread.SocketSpeedListener() {
                    @Override
                    public synchronized void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse result) {
                        cacheDomainSpeedRespond.add(result);
                        // Nothing happens until the number of results reaches the number of
                        // domains.
                        if (cacheDomainSpeedRespond.size() >= domainList.size()) {
                            if (respond != null) {
                                // The cache gets an unsorted copy, and only when a listener exists
                                // to receive the ranked list.
                                cacheResponses = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) cacheDomainSpeedRespond.clone();
                                Collections.sort(cacheDomainSpeedRespond, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
                                    @Override
                                    public int compare(SocketSpeedThread.SocketSpeedResponse o1, SocketSpeedThread.SocketSpeedResponse o2) {
                                        // Entries with isJoinStationSelect come before those
                                        // without; otherwise shorter spentMillis wins. Example:
                                        // A(join, 300), B(no join, 50), C(join, 120) sorts to C,
                                        // A, B.
                                        int result = (int) (o1.spentMillis - o2.spentMillis);
                                        if (o1.isJoinStationSelect && !o2.isJoinStationSelect) {
                                            result = -1;
                                        } else if (!o1.isJoinStationSelect && o2.isJoinStationSelect) {
                                            result = 1;
                                        }
                                        return result;
                                    }
                                });
                                // Only the best-ranked domain is checked. If it timed out, or a
                                // forced selection exists, the address list is probed instead of
                                // reporting the domains.
                                if (cacheDomainSpeedRespond.get(0).spentMillis == 10000L
                                        || cacheDomainSpeedRespond.get(0).spentMillis == 9999L
                                        || addressConfigBean.isHasSelectPriorityValue()) {
                                    ipStationSpeed(addressConfigBean, isExternalSpeed, respond);
                                } else {
                                    respond.onResponseSpeedTime(cacheDomainSpeedRespond);
                                }
                            }
                        }
                    }
                };
                for (String url : domainList) {
                    SocketSpeedThread socketSpeedThread = new SocketSpeedThread(url, listener);
                    socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
                    if (isSpeedThreadPoolMode) {
                        ThreadManager.getInstance().submit(socketSpeedThread);
                    } else {
                        socketSpeedThread.start();
                    }
                }
            }
        } else {
            // With no domains configured, the address list is probed directly.
            ipStationSpeed(addressConfigBean, isExternalSpeed, respond);
        }
    }

    private void ipStationSpeed(final AddressConfigBean addressConfigBean, boolean isExternalSpeed,
                                final SpeedResponseListener respond) {
        // In pool mode each call creates its own ThreadManager with 5 threads, separate from the
        // shared instance used for domain probes.
        ThreadManager threadManager = null;
        if (isSpeedThreadPoolMode) {
            threadManager = new ThreadManager(5);
        }
        final ArrayList<SocketSpeedThread.SocketSpeedResponse> socketSpeedRespondList = new ArrayList<>();
        // Every path from stationSpeedStart into this method runs after checkException, which
        // rejects a null or empty address list.
        final ArrayList<String> urlList = addressConfigBean.getValue();
        // With one address, an external probe measures it. Otherwise a fixed result with
        // spentMillis 100 is reported without any network probe.
        if (urlList.size() == 1) {
            if (isExternalSpeed) {
                SocketSpeedThread.SocketSpeedListener listener = new SocketSpeedThread.SocketSpeedListener() {
                    @Override
                    public synchronized void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse result) {
                        socketSpeedRespondList.add(result);
                        // In this branch the cache is updated before respond is checked, unlike
                        // the other branches, which update it only when respond is non-null.
                        cacheResponses = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) socketSpeedRespondList.clone();
                        if (respond != null) {
                            respond.onResponseSpeedTime(socketSpeedRespondList);
                        }
                    }
                };
                SocketSpeedThread socketSpeedThread = new SocketSpeedThread(urlList.get(0), listener);
                socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
                if (isSpeedThreadPoolMode && threadManager != null) {
                    threadManager.submit(socketSpeedThread);
                } else {
                    socketSpeedThread.start();
                }
            } else {
                SocketSpeedThread.SocketSpeedResponse result = new SocketSpeedThread.SocketSpeedResponse();
                result.urlAddress = urlList.get(0);
                result.spentMillis = 100L;
                socketSpeedRespondList.add(result);
                if (respond != null) {
                    // This synthetic entry is not given a priority, so it keeps the response
                    // class's default value.
                    cacheResponses = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) socketSpeedRespondList.clone();
                    respond.onResponseSpeedTime(socketSpeedRespondList);
                }
            }
            return;
        }

        SocketSpeedThread.SocketSpeedListener socketSpeedListener = null;
        String lbMode = addressConfigBean.getLbMode();
        // Java matches the "2" and "0" cases even though default is listed first. Default
        // therefore covers every other mode, such as "1", "3" and "4".
        switch (lbMode) {
            default:
                // 按测速耗时排序，参与选址的地址优先
                socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                    @Override
                    public synchronized void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse result) {
                        socketSpeedRespondList.add(result);
                        // The list is reported once, when it holds as many results as there are
                        // configured addresses.
                        if (socketSpeedRespondList.size() >= urlList.size()) {
                            if (respond != null) {
                                cacheResponses = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) socketSpeedRespondList.clone();
                                // The cache keeps arrival order; only the list handed to respond
                                // is sorted.
                                Collections.sort(socketSpeedRespondList, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
                                    @Override
                                    public int compare(SocketSpeedThread.SocketSpeedResponse o1, SocketSpeedThread.SocketSpeedResponse o2) {
                                        // The same ordering as in the domain stage: entries that
                                        // join selection come first, then shorter spentMillis.
                                        int result = (int) (o1.spentMillis - o2.spentMillis);
                                        if (o1.isJoinStationSelect && !o2.isJoinStationSelect) {
                                            result = -1;
                                        } else if (!o1.isJoinStationSelect && o2.isJoinStationSelect) {
                                            result = 1;
                                        }
                                        return result;
                                    }
                                });
                                respond.onResponseSpeedTime(socketSpeedRespondList);
                            }
                        }
                    }
                };
                for (String url : urlList) {
                    SocketSpeedThread socketSpeedThread = new SocketSpeedThread(url, socketSpeedListener);
                    socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
                    if (isSpeedThreadPoolMode && threadManager != null) {
                        threadManager.submit(socketSpeedThread);
                    } else {
                        socketSpeedThread.start();
                    }
                }
                break;
            case "2":
                // Mode "2" builds one entry per address in configured order, with priority equal
                // to its index. Each probe below receives its own pre-built entry as well as the
                // listener.
                for (int i = 0; i < urlList.size(); i++) {
                    SocketSpeedThread.SocketSpeedResponse result = new SocketSpeedThread.SocketSpeedResponse();
                    result.urlAddress = urlList.get(i);
                    result.priority = i;
                    socketSpeedRespondList.add(result);
                }
                SocketSpeedThread.SocketSpeedListener socketSpeedListener1 = new SocketSpeedThread.SocketSpeedListener() {
                    @Override
                    public synchronized void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse result) {
                        // 列表为空时先按地址顺序初始化
                        if (socketSpeedRespondList.size() == 0 && urlList != null) {
                            for (int i = 0; i < urlList.size(); i++) {
                                SocketSpeedThread.SocketSpeedResponse currResponse = new SocketSpeedThread.SocketSpeedResponse();
                                currResponse.urlAddress = urlList.get(i);
                                currResponse.priority = i;
                                socketSpeedRespondList.add(currResponse);
                            }
                        }
                        // speedCount is an instance field shared by every callback of this router.
                        // It is reset to 0 after each report.
                        speedCount++;
                        // Per the inline notes, 10001 marks a result that does not join selection
                        // and 10000 marks a joining result that timed out. Other results keep
                        // their index-based priority.
                        if (!result.isJoinStationSelect) {
                            // 不参与选址
                            result.priority = 10001L;
                        } else if (result.spentMillis == 10000L || result.spentMillis == 9999L) {
                            // 参与选址但超时
                            result.priority = 10000L;
                        }
                        // The method returns early until the callback count reaches the list size
                        // and a listener exists.
                        if (!(socketSpeedRespondList.size() > 0
                                && speedCount >= socketSpeedRespondList.size()
                                && respond != null)) {
                            return;
                        }
                        // If every entry is marked, the first configured entry is reset to 0 so it
                        // sorts ahead. Example: [10000, 10001, 10000] becomes [0, 10001, 10000],
                        // which sorts to first, third, second.
                        boolean hasNormalle = false;
                        for (SocketSpeedThread.SocketSpeedResponse currResponse : socketSpeedRespondList) {
                            if (currResponse.priority != 10000L && currResponse.priority != 10001L) {
                                hasNormalle = true;
                            }
                        }
                        if (!hasNormalle) {
                            socketSpeedRespondList.get(0).priority = 0;
                        }
                        // The copy is taken before sorting, so the cache keeps configured order
                        // for later reallocation by index.
                        cacheResponses = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) socketSpeedRespondList.clone();
                        Collections.sort(socketSpeedRespondList, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
                            @Override
                            public int compare(SocketSpeedThread.SocketSpeedResponse o1, SocketSpeedThread.SocketSpeedResponse o2) {
                                return (int) (o1.priority - o2.priority);
                            }
                        });
                        // The reset lets the next probe round count from zero.
                        speedCount = 0;
                        respond.onResponseSpeedTime(socketSpeedRespondList);
                    }
                };

                // Probes are started from the pre-built entries, not from urlList, so each probe
                // is paired with its entry.
                for (SocketSpeedThread.SocketSpeedResponse response : socketSpeedRespondList) {
                    SocketSpeedThread socketSpeedThread = new SocketSpeedThread(response.urlAddress, response, socketSpeedListener1);
                    socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
                    if (isSpeedThreadPoolMode && threadManager != null) {
                        threadManager.submit(socketSpeedThread);
                    } else {
                        socketSpeedThread.start();
                    }
                }
                break;
            // Mode "0" collects all results, then gives random ranks to the unmarked ones.
            case "0":
                socketSpeedListener = new SocketSpeedThread.SocketSpeedListener() {
                    @Override
                    public synchronized void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse result) {
                        // The marks are applied before the result is added, so the rank loop below
                        // can skip marked entries.
                        if (!result.isJoinStationSelect) {
                            // 不参与选址
                            result.priority = 10001L;
                        } else if (result.spentMillis == 10000L || result.spentMillis == 9999L) {
                            // 参与选址但超时
                            result.priority = 10000L;
                        }
                        socketSpeedRespondList.add(result);
                        // With a null respond, results are collected but never ranked, cached or
                        // reported.
                        if (socketSpeedRespondList.size() < urlList.size() || respond == null) {
                            return;
                        }
                        // Unmarked entries take their position in the random index list as their
                        // rank. Marked entries keep 10000 or 10001, so they sort last, with
                        // timed-out ones before non-joining ones.
                        ArrayList<Integer> randoms = RandomUtil.getRandomWithoutRepe(0, socketSpeedRespondList.size());
                        for (int i = 0; i < randoms.size(); i++) {
                            SocketSpeedThread.SocketSpeedResponse currResponse = socketSpeedRespondList.get(randoms.get(i));
                            if (currResponse.priority != 10000L && currResponse.priority != 10001L) {
                                currResponse.priority = i;
                            }
                        }
                        // The cache copy is taken after ranking but before sorting, so its order
                        // is arrival order while its priorities are final.
                        cacheResponses = (ArrayList<SocketSpeedThread.SocketSpeedResponse>) socketSpeedRespondList.clone();
                        Collections.sort(socketSpeedRespondList, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {
                            @Override
                            public int compare(SocketSpeedThread.SocketSpeedResponse o1, SocketSpeedThread.SocketSpeedResponse o2) {
                                return (int) (o1.priority - o2.priority);
                            }
                        });
                        respond.onResponseSpeedTime(socketSpeedRespondList);
                    }
                };

                for (String url : urlList) {
                    SocketSpeedThread socketSpeedThread = new SocketSpeedThread(url, socketSpeedListener);
                    socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
                    if (isSpeedThreadPoolMode && threadManager != null) {
                        threadManager.submit(socketSpeedThread);
                    } else {
                        socketSpeedThread.start();
                    }
                }
                break;
        }
        // This call's private pool is shut down once all of its probes have been submitted.
        if (threadManager != null) {
            threadManager.shutdown();
        }
    }

    /**
     * Used only by the mode "2" listener and shared across calls on the same router.
     */
    private int speedCount = 0;

    /**
     * Returns true when the bean is null or has no addresses. In both cases it calls
     * stationSwitchEnd first, which resets the end flag and clears the options.
     */
    private boolean checkException(AddressConfigBean addressConfigBean) {
        if (addressConfigBean == null) {
            Log.w("addressConfigBean == null !!!");
            stationSwitchEnd(addressConfigBean);
            return true;
        }
        ArrayList<String> urlValues = addressConfigBean.getValue();
        if (urlValues == null || urlValues.size() <= 0) {
            Log.w("urlValues is empty !!!");
            stationSwitchEnd(addressConfigBean);
            return true;
        }
        return false;
    }

    /**
     * @Description 方法描述：切换站点，负责持久化本次探测完成后的结果，并同步关联站点
     */
    public void stationSwitchStart(@NonNull AddressConfigBean addressConfigBean,
                                   List<SocketSpeedThread.SocketSpeedResponse> socketSpeedList) {
        // A null or empty list skips persistence and selection, but the linked-group sync and
        // broadcast below still run with the bean's current priority value.
        if (socketSpeedList != null && socketSpeedList.size() > 0) {
            // remove(0) changes the caller's list. The removed head is treated as the best entry.
            SocketSpeedThread.SocketSpeedResponse firstSpeedInfo = socketSpeedList.remove(0);
            // The remaining entries pass through FormatUtil, and the result is saved under name
            // plus "_ValidValues", which route() reads and logs.
            String validValues = FormatUtil.getSpeedValidAddressAndRemoveInvalid(socketSpeedList);
            //保存服务测速列表的有效值
            String name = addressConfigBean.getName();
            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), name + "_ValidValues", validValues);
            String route = addressConfigBean.getRouteStrategy();
            boolean isForceSelectAdressOk = false;
            // A forced selected value wins if it appears among the results and did not time out.
            if (addressConfigBean.isHasSelectPriorityValue()) {
                String selectPriorityValue = addressConfigBean.getSelectPriorityValue();
                if (!TextUtils.isEmpty(selectPriorityValue)) {
                    // The loop runs size+1 times so that the removed head is checked last. With
                    // three remaining entries, i = 0 to 2 reads the list and i = 3 reads the head.
                    for (int i = 0; i < socketSpeedList.size() + 1; i++) {
                        SocketSpeedThread.SocketSpeedResponse currInfo;
                        if (i == socketSpeedList.size()) {
                            currInfo = firstSpeedInfo;
                        } else {
                            currInfo = socketSpeedList.get(i);
                        }
                        if (selectPriorityValue.equals(currInfo.urlAddress)) {
                            // A forced address that timed out is abandoned, and the lbMode
                            // selection below applies instead.
                            if (currInfo.spentMillis == 10000L || currInfo.spentMillis == 9999L) {
                                break;
                            }
                            // With route strategy "1" the stored form is "time@@address", which
                            // getDiskPriorityValue splits back apart.
                            if (!"1".equals(route)) {
                                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, currInfo.urlAddress);
                            } else {
                                String priority = TimeUtils.getNowString() + "@@" + currInfo.urlAddress;
                                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, priority);
                            }
                            addressConfigBean.setPriorityValue(currInfo.urlAddress);
                            addressConfigBean.setPrioritySpentMillis(currInfo.spentMillis);
                            addressConfigBean.setPriorityLevel(currInfo.priority);
                            isForceSelectAdressOk = true;
                            break;
                        }
                    }
                }
            }
            // Runs when no forced value was applied, either because none exists, it was not found,
            // or it timed out.
            if (!isForceSelectAdressOk) {
                String lbMode = addressConfigBean.getLbMode();
                switch (lbMode) {
                    // Mode "-1" always stores the plain address, even when the route strategy is
                    // "1".
                    case "-1":
                        PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, firstSpeedInfo.urlAddress);
                        addressConfigBean.setPriorityValue(firstSpeedInfo.urlAddress);
                        addressConfigBean.setPrioritySpentMillis(firstSpeedInfo.spentMillis);
                        addressConfigBean.setPriorityLevel(firstSpeedInfo.priority);
                        break;
                    // Modes "0" and "2" take the head of the ranked list as the winner.
                    case "0":
                    case "2":

                        if (!"1".equals(route)) {
                            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, firstSpeedInfo.urlAddress);
                        } else {
                            String priority = TimeUtils.getNowString() + "@@" + firstSpeedInfo.urlAddress;
                            PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, priority);
                        }

                        addressConfigBean.setPriorityValue(firstSpeedInfo.urlAddress);
                        addressConfigBean.setPrioritySpentMillis(firstSpeedInfo.spentMillis);
                        addressConfigBean.setPriorityLevel(firstSpeedInfo.priority);
                        break;
                    case "1":
                    case "3":
                    case "4":
                        // With isRoute true these modes behave like "0" and "2". Otherwise a
                        // random entry is chosen.
                        if (addressConfigBean.isRoute()) {
                            if (!"1".equals(route)) {
                                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, firstSpeedInfo.urlAddress);
                            } else {
                                String priority = TimeUtils.getNowString() + "@@" + firstSpeedInfo.urlAddress;
                                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, priority);
                            }

                            addressConfigBean.setPriorityValue(firstSpeedInfo.urlAddress);
                            addressConfigBean.setPrioritySpentMillis(firstSpeedInfo.spentMillis);
                            addressConfigBean.setPriorityLevel(firstSpeedInfo.priority);
                        } else {
                            // The head is re-added so it is also a candidate. The caller's list
                            // now ends with the former head.
                            socketSpeedList.add(firstSpeedInfo);
                            // The chosen index comes from RandomUtil.getRandom over the enlarged
                            // list size.
                            int where = RandomUtil.getRandom(socketSpeedList.size());
                            addressConfigBean.setPriorityValue(socketSpeedList.get(where).urlAddress);
                            addressConfigBean.setPrioritySpentMillis(socketSpeedList.get(where).spentMillis);
                            addressConfigBean.setPriorityLevel(socketSpeedList.get(where).priority);
                            if (!"1".equals(route)) {
                                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, addressConfigBean.getPriorityValue());
                            } else {
                                String priority = TimeUtils.getNowString() + "@@" + addressConfigBean.getPriorityValue();
                                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + PRIORITY_KEY, priority);
                            }
                        }
                        break;
                    // Any other mode leaves both the bean and the stored value unchanged.
                    default:
                        break;
                }
            }
        }

        // A non-empty refServerName names a linked group that follows this one by index.
        String refServerName = addressConfigBean.getRefServerName();
        if (!TextUtils.isEmpty(refServerName)) {
            if (addressConfigBean.getValue() != null) {
                // Example: values [a, b, c] with priority b give i = 1. A linked group with values
                // [x, y] then moves to y.
                if (addressConfigBean.getValue().contains(addressConfigBean.getPriorityValue())) {
                    int i = addressConfigBean.getValue().indexOf(addressConfigBean.getPriorityValue());
                    // 主站切换时，关联的备站按相同下标同步切换
                    AddressConfigBean bakAddressConfigBean = ConfigManager.getInstance().getAddressConfigBean(refServerName);
                    // Skipped when the linked bean is missing, has no values, or has fewer than
                    // i+1 values.
                    if (bakAddressConfigBean != null
                            && bakAddressConfigBean.getValue() != null
                            && i < bakAddressConfigBean.getValue().size()) {
                        String priorityAddress = bakAddressConfigBean.getValue().get(i);
                        // The linked group is updated through ConfigManager, and a separate
                        // broadcast is sent for its name.
                        ConfigManager.getInstance().setSocketPriorityValue(refServerName, priorityAddress, false);
                        Intent intent = new Intent();
                        //添加要传递的参数
                        intent.putExtra("name", refServerName);
                        intent.putExtra("priorityValue", priorityAddress);
                        intent.setAction("com.android.jalvirex.UPDATE_SOCKET_REF_ADDRESS");
                        LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
                    }
                }
            }
        } else {
            // Without refServerName, the link runs the other way: every server whose refServerName
            // equals this group's name gets the address at the same index. No broadcast is sent
            // for those servers.
            ArrayList<AddressConfigBean> addressConfigBeanList = ConfigManager.getInstance().getSocketAddressBean().getServerList();
            if (addressConfigBeanList != null) {
                for (AddressConfigBean tempBean : addressConfigBeanList) {
                    if (addressConfigBean.getName() != null && addressConfigBean.getName().equals(tempBean.getRefServerName())) {
                        if (addressConfigBean.getValue() != null) {
                            if (addressConfigBean.getValue().contains(addressConfigBean.getPriorityValue())) {
                                int i = addressConfigBean.getValue().indexOf(addressConfigBean.getPriorityValue());
                                AddressConfigBean bakAddressConfigBean = ConfigManager.getInstance().getAddressConfigBean(tempBean.getName());
                                if (bakAddressConfigBean != null
                                        && bakAddressConfigBean.getValue() != null
                                        && i < bakAddressConfigBean.getValue().size()) {
                                    String priorityAddress = bakAddressConfigBean.getValue().get(i);
                                    ConfigManager.getInstance().setSocketPriorityValue(tempBean.getName(), priorityAddress, false);
                                }
                            }
                        }
                    }
                }
            }
        }

        // A local broadcast for this group is always sent, even when no new winner was chosen
        // above.
        Intent intent = new Intent();
        //添加要传递的参数
        intent.putExtra("name", addressConfigBean.getName());
        intent.putExtra("priorityValue", addressConfigBean.getPriorityValue());
        intent.setAction("com.android.jalvirex.UPDATE_SOCKET_REF_ADDRESS");
        LocalBroadcastManager.getInstance(JalvirexInitializer.getInstance().getContext()).sendBroadcast(intent);
        Log.d("Socket测速:URL_NAME:" + addressConfigBean.getName() + ",站点切换了（下次建立连接时生效）！最优站点：" + addressConfigBean.getPriorityValue());
    }

    /**
     * @Description 方法描述：切换站点结束，重置结束标志并清空测速参数
     */
    public void stationSwitchEnd(AddressConfigBean addressConfigBean) {
        // Marks switching as finished, so a new round can be told apart from one that is running,
        // and empties the speed options.
        stationSpeedEndFlag = true;
        if (mSpeedOptions != null) {
            mSpeedOptions.clear();
        }
    }

    @Override
    public BaseRouter addOptions(@NonNull SpeedOptions options) {
        // The router keeps the caller's object itself, so a later stationSwitchEnd calls clear()
        // on that same options instance.
        mSpeedOptions = options;
        // Returns this so calls can be chained.
        return this;
    }
}
