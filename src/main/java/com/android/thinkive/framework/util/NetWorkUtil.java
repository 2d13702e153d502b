/*
 * Detects network conditions for the framework: the mobile radio generation (including a 5G check
 * on top of LTE), the carrier, connectivity, DNS results and ping latency. Most probes first check
 * JalvirexInitializer's privacy-agreement flag and return a neutral value ("", true or an UNKNOWN
 * constant) until it is signed. The status and carrier lookups first read a one-character code
 * from AppCacheUtils. Only when that cache is empty do they run the live TelephonyManager or
 * ConnectivityManager probe, encode its result, write the code back and decode it into the
 * returned enum.
 */
package com.android.thinkive.framework.util;

import com.android.jalvirex.framework.util.AppCacheUtils;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.jalvirex.framework.network.NetWorkAgent;
import com.android.jalvirex.framework.network.NetWorkState;
import com.jalvirex.framework.support.util.TKNetWorkUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NetWorkUtil extends TKNetWorkUtil {

    /**
     * Sends one echo request (-c 1) with a two-second overall deadline (-w 2), so each pingAddress
     * call is bounded by roughly two seconds of ping time.
     */
    private static final String PING_COMMAND = "ping -c 1 -w 2 ";

    /**
     * Android Q
     */
    public static final int SDK_VERSION_Q = 29;

    /**
     * Same value as the platform's NR network type, so 5G can be compared against getNetworkType
     * results and NetworkInfo subtypes on SDKs that predate that constant.
     */
    public static final int NETWORK_TYPE_NR = 20;


    private static String formatMain(String centerAddress) {
        String main = centerAddress;
        String[] childAddress = centerAddress.split("/");
        if (childAddress.length > 2) {
            if (!TextUtils.isEmpty(childAddress[2])) {
                String[] mainPort = childAddress[2].split(":");
                if (mainPort.length > 0) {
                    main = mainPort[0];
                }
            }
        } else {
            String[] mainPort = centerAddress.split(":");
            if (mainPort.length > 0) {
                main = mainPort[0];
            }
        }
        return main;
    }

    /**
     * 获取5g网络类型
     *
     * @param context Context
     * @return Network type
     */
    public static int get5GNetWorkType(Context context) {
        // Stays NETWORK_TYPE_UNKNOWN when the privacy agreement is unsigned or when every
        // TelephonyManager call below throws, because the outer catch swallows the failure.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (!JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            return networkType;
        }

        TelephonyManager telephonyManager = (TelephonyManager)
                context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // A -1 result means the default data subscription cannot be queried on this SDK, so
            // the subscription-less getNetworkType is used instead.
            int subID = getSubId();
            if (subID == -1) {
                networkType = telephonyManager.getNetworkType();
            } else {
                try {
                    // Looks up the per-subscription getDataNetworkType(int) by reflection so the
                    // type reflects the default data SIM. If the lookup or the call throws, the
                    // code falls back to the subscription-less query.
                    Method getNetworkType = TelephonyManager.class.getDeclaredMethod(
                            "getDataNetworkType",
                            new Class[]{int.class}
                    );
                    getNetworkType.setAccessible(true);
                    networkType = (int) getNetworkType.invoke(
                            telephonyManager,
                            new Object[]{subID}
                    );
                } catch (Throwable t) {
                    networkType = telephonyManager.getNetworkType();
                }
            }

        } catch (Throwable t) {

        }

        // The radio reports non-standalone 5G as LTE, so only an LTE result is re-examined for an
        // NR upgrade. Any other type is returned unchanged.
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return adjustNetworkType(context, networkType);
        }

        return networkType;
    }


    /**
     * SubscriptionManager.getDefaultDataSubscriptionId exists from API 24 (N). Older devices get
     * -1, which both callers treat as "use the default TelephonyManager query".
     */
    private static int getSubId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return SubscriptionManager.getDefaultDataSubscriptionId();
        } else {
            return -1;
        }
    }


    @SuppressLint("MissingPermission")
    private static int adjustNetworkType(
            Context context,
            int originNetworkType
    ) {
        int networkType = originNetworkType;
        // The ServiceState check only runs on API 29 and above, and only with READ_PHONE_STATE
        // granted. Otherwise the LTE value passes through unchanged.
        if (Build.VERSION.SDK_INT >= SDK_VERSION_Q) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return networkType;
            }
            try {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                int subID = getSubId();
                ServiceState serviceState;
                if (subID == -1) {
                    serviceState = telephonyManager.getServiceState();
                } else {
                    try {
                        // Mirrors the lookup in get5GNetWorkType: reflection fetches the
                        // ServiceState for the default data subscription, and getServiceState is
                        // used if that throws.
                        Method getServiceStateForSubscriber = TelephonyManager
                                .class.getDeclaredMethod(
                                        "getServiceStateForSubscriber",
                                        new Class[]{int.class}
                                );
                        getServiceStateForSubscriber.setAccessible(true);
                        serviceState = (ServiceState) getServiceStateForSubscriber
                                .invoke(telephonyManager, new Object[]{subID});
                    } catch (Throwable t) {
                        serviceState = telephonyManager.getServiceState();
                    }
                }

                if (serviceState == null) {
                    return networkType;
                }

                // The NR state is read from ServiceState.toString() rather than from a typed
                // getter. Any exception here is swallowed and the original LTE value is kept.
                boolean is5GAvailable = isServiceStateFiveGAvailable(
                        serviceState.toString()
                );
                if (is5GAvailable) {
                    networkType = NETWORK_TYPE_NR;
                }
            } catch (Exception e) {

            }
        }
        return networkType;
    }

    /**
     * 判断是否是5G网络，发送-- nrState=CONNECTED or
     * nrState=NOT_RESTRICTED表明是在使用的是5g网络
     *
     * @param serviceStateStr serviceStateString
     * @return boolean
     */
    private static boolean isServiceStateFiveGAvailable(String serviceStateStr) {
        // Returns true only for a non-empty string that contains either nrState marker. Null or
        // empty text yields false.
        boolean is5GAvailable = !TextUtils.isEmpty(serviceStateStr)
                && (serviceStateStr.contains("nrState=NOT_RESTRICTED")
                || serviceStateStr.contains("nrState=CONNECTED"));
        return is5GAvailable;
    }

    /**
     * @param url url
     * @return String
     */
    public static String getInetAddress(String url) {
        String inetAddress = "";
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {
                // formatMain strips the scheme, path and port before the DNS lookup. On
                // UnknownHostException the original url string is returned, and without a signed
                // agreement the result is "".
                InetAddress address = InetAddress.getByName(formatMain(url));
                inetAddress = address.getHostAddress();
            } catch (UnknownHostException e) {
                e.printStackTrace();
                inetAddress = url;
            }
        }
        return inetAddress;
    }

    public static String getDeviceNetwork(NetWorkState deviceNetwork) {
        String strDeviceNetwork = "";
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {
                // Encodes the state as its enum ordinal, except NET_WORK_UNKNOWN, which is forced
                // to 9. A null argument throws on ordinal(), is caught, and yields "".
                int iNetWorkState = NetWorkState.NET_WORK_UNKNOWN == deviceNetwork ? 9 :
                        deviceNetwork.ordinal();
                strDeviceNetwork = String.valueOf(iNetWorkState);
            } catch (Exception e) {
                strDeviceNetwork = "";
            }
        }
        return strDeviceNetwork;
    }

    /**
     * Returns the carrier, preferring the cached code under
     * tk_getNetWorkAgent/key_getNetWorkAgent. An existing code is written back as-is; otherwise
     * the live probe runs once, its result is encoded with getNetWorkAgentToStr, and the code is
     * stored. In both branches the string returned by witeCache is what gets decoded.
     */
    public static NetWorkAgent getNetWorkAgent(Context context) {
        // 首先从本地获取配置值
        String netWorkAgentStr = AppCacheUtils.readCache(
                "tk_getNetWorkAgent",
                "key_getNetWorkAgent",
                true
        );
        // 本地获取的值不为空时，直接返回本地值
        if (!TextUtils.isEmpty(netWorkAgentStr)) {
            // 直接续时
            netWorkAgentStr = AppCacheUtils.witeCache(
                    "tk_getNetWorkAgent",
                    "key_getNetWorkAgent",
                    netWorkAgentStr,
                    true
            );
        } else {
            // 本地获取不到信息时，实时获取处理值后再做缓存
            NetWorkAgent netWorkState = getNetWorkAgent1(context);
            netWorkAgentStr = getNetWorkAgentToStr(netWorkState);
            netWorkAgentStr = AppCacheUtils.witeCache(
                    "tk_getNetWorkAgent",
                    "key_getNetWorkAgent",
                    netWorkAgentStr,
                    true
            );
        }
        // The decoded value depends only on the cached code string, so "4" (stored for an unknown
        // carrier) comes back as UN_KNOW.
        return getNetWorkAgentStrToAgent(netWorkAgentStr);
    }

    /**
     * Inverse of getNetWorkAgentToStr for codes "0" through "3". Any other code, including "4",
     * falls through to UN_KNOW.
     */
    private static NetWorkAgent getNetWorkAgentStrToAgent(String netWorkAgentStr) {
        NetWorkAgent netWorkAgentNew = NetWorkAgent.UN_KNOW;
        switch (netWorkAgentStr) {
            case "0":
                netWorkAgentNew = NetWorkAgent.CHINA_MOBILE;
                break;
            case "1":
                netWorkAgentNew = NetWorkAgent.CHINA_UNICOM;
                break;
            case "2":
                netWorkAgentNew = NetWorkAgent.CHINA_TELECOM;
                break;
            case "3":
                netWorkAgentNew = NetWorkAgent.CHINA_RAILCOM;
                break;
        }
        return netWorkAgentNew;
    }

    /**
     * Each recognised carrier maps to a single digit, and every other value, including UN_KNOW, is
     * encoded as "4". The string is never empty, so the cache read in getNetWorkAgent sees a value
     * next time.
     */
    private static String getNetWorkAgentToStr(NetWorkAgent netWorkAgent) {
        String netWorkAgentStr = "";
        if (netWorkAgent == NetWorkAgent.CHINA_MOBILE) {
            netWorkAgentStr = "0";
        } else if (netWorkAgent == NetWorkAgent.CHINA_UNICOM) {
            netWorkAgentStr = "1";
        } else if (netWorkAgent == NetWorkAgent.CHINA_TELECOM) {
            netWorkAgentStr = "2";
        } else if (netWorkAgent == NetWorkAgent.CHINA_RAILCOM) {
            netWorkAgentStr = "3";
        } else {
            netWorkAgentStr = "4";
        }
        return netWorkAgentStr;
    }

    /**
     * Live carrier probe, gated by the privacy agreement. It runs only when the SIM state is past
     * ABSENT. The operator display name is matched first against fixed names in both cases, and
     * the numeric operator id is used only if no name matched.
     */
    private static NetWorkAgent getNetWorkAgent1(Context context) {
        NetWorkAgent agent = NetWorkAgent.UN_KNOW;
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            TelephonyManager telephonyManager
                    = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // 返回移动网络运营商的名字
            String telecomOperatorName = telephonyManager.getSimOperatorName();
            int state = telephonyManager.getSimState(); // 获取SIM卡状态
            String mOperatorId = telephonyManager.getSimOperator();

            // SIM_STATE_UNKNOWN (0) and SIM_STATE_ABSENT (1) are excluded. Any higher state, such
            // as a locked or ready SIM, counts as present.
            boolean isValid = state > TelephonyManager.SIM_STATE_ABSENT;
            if (isValid) {
                if ("中国移动".equals(telecomOperatorName) || "CMCC".equals(telecomOperatorName)
                        || "cmcc".equals(telecomOperatorName)) {
                    agent = NetWorkAgent.CHINA_MOBILE;
                } else if ("中国联通".equals(telecomOperatorName) || "CUCC".equals(telecomOperatorName)
                        || "cucc".equals(telecomOperatorName)) {
                    agent = NetWorkAgent.CHINA_UNICOM;
                } else if ("中国电信".equals(telecomOperatorName) || "CTCC".equals(telecomOperatorName)
                        || "ctcc".equals(telecomOperatorName)) {
                    agent = NetWorkAgent.CHINA_TELECOM;
                } else if (mOperatorId != null) {
                    if (mOperatorId.equals("46000") || mOperatorId.equals("46002")
                            || mOperatorId.equals("46007")
                            || mOperatorId.equals("46008")) { // 中国移动
                        agent = NetWorkAgent.CHINA_MOBILE;
                    } else if (mOperatorId.equals("46001") || mOperatorId.equals("46006")
                            || mOperatorId.equals("46009")) { // 中国联通
                        agent = NetWorkAgent.CHINA_UNICOM;
                    } else if (mOperatorId.equals("46003") || mOperatorId.equals("46005")
                            || mOperatorId.equals("46011")) { // 中国电信
                        agent = NetWorkAgent.CHINA_TELECOM;
                    } else if (mOperatorId.equals("46020")) {
                        agent = NetWorkAgent.CHINA_RAILCOM;
                    }
                }
            }
        }
        return agent;
    }


    /**
     * 得到网络状态
     *
     * @param context 上下文
     * @return 网络类型
     */
    public static NetWorkState getNetWorkStatus(Context context) {
        // 首先从本地获取配置值
        String netWorkStateStr = AppCacheUtils.readCache(
                "tk_getNetWorkStatus",
                "key_getNetWorkStatus",
                true
        );
        // 本地获取的值不为空时，直接返回本地值
        if (!TextUtils.isEmpty(netWorkStateStr)) {
            // 直接返回本地值处理后的值，并再次缓存，形成循环机制
            netWorkStateStr = AppCacheUtils.witeCache(
                    "tk_getNetWorkStatus",
                    "key_getNetWorkStatus",
                    netWorkStateStr,
                    true
            );
        } else {
            // 本地获取不到信息时，实时获取处理值后再做缓存
            NetWorkState netWorkState = getNetWorkStatus1(context);
            // Encodes the live state with getNetworkStatusNetWorkStateToStr before caching it, so
            // the cache under tk_getNetWorkStatus/key_getNetWorkStatus only ever holds codes "1"
            // through "6".
            netWorkStateStr = getNetworkStatusNetWorkStateToStr(netWorkState);
            netWorkStateStr = AppCacheUtils.witeCache(
                    "tk_getNetWorkStatus",
                    "key_getNetWorkStatus",
                    netWorkStateStr,
                    true
            );
        }
        // Like getNetWorkAgent, this decodes whatever string witeCache returned. A stored "5" has
        // no decoder case and comes back as NET_WORK_UNKNOWN.
        return getNetWorkStatusStrToCode(netWorkStateStr);
    }

    /**
     * Live status probe, checked in this order: a 5G result wins unless the active network is
     * WiFi. Next, an active network that is neither connected nor connecting gives NET_WORK_NO.
     * Then a connected mobile network is classified by its subtype, and WiFi gives NET_WORK_WIFI.
     * A null active network that is not 5G stays NET_WORK_UNKNOWN, and any Throwable leaves the
     * value reached so far.
     */
    @SuppressLint("MissingPermission")
    private static NetWorkState getNetWorkStatus1(Context context) {
        NetWorkState netWorkState = NetWorkState.NET_WORK_UNKNOWN;
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            try {
                // A 5G result from get5GNetWorkType wins unless the active network is WiFi,
                // because ConnectivityManager reports non-standalone 5G as LTE.
                int _5gNetType = get5GNetWorkType(context);
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // Calls get5GNetWorkType before reading connectivity so that the LTE-to-NR upgrade
                // is available for the WiFi check below.
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (_5gNetType == NETWORK_TYPE_NR
                        && (ni == null || ni.getType() != ConnectivityManager.TYPE_WIFI)) {
                    netWorkState = NetWorkState.NET_WORK_5G;
                    return netWorkState;
                }
                if (ni != null && !ni.isConnectedOrConnecting()) {
                    netWorkState = NetWorkState.NET_WORK_NO;
                } else if (ni != null && ni.isConnectedOrConnecting()) {
                    // 有网络
                    int networkType = 0;
                    networkType = ni.getType();
                    // Only TYPE_MOBILE and TYPE_WIFI are classified. Other transports, such as
                    // Ethernet or Bluetooth, fall to NET_WORK_UNKNOWN.
                    switch (networkType) {
                        case ConnectivityManager.TYPE_MOBILE:
                            int subtype = ni.getSubtype();
                            // A subtype already reported as NR maps to 5G here too. This covers
                            // the case where get5GNetWorkType returned early because of the
                            // privacy gate or permissions.
                            switch (subtype) {
                                case NETWORK_TYPE_NR:
                                    netWorkState = NetWorkState.NET_WORK_5G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
                                case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
                                case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
                                case TelephonyManager.NETWORK_TYPE_1xRTT: // 电信2g
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    netWorkState = NetWorkState.NET_WORK_2G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_A: // 电信3g
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD: // 电信3g
                                case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G
                                    netWorkState = NetWorkState.NET_WORK_3G;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    netWorkState = NetWorkState.NET_WORK_4G;
                                    break;
                                default:
                                    netWorkState = NetWorkState.NET_WORK_UNKNOWN;
                            }
                            break;
                        case ConnectivityManager.TYPE_WIFI:
                            netWorkState = NetWorkState.NET_WORK_WIFI;
                            break;
                        default:
                            netWorkState = NetWorkState.NET_WORK_UNKNOWN;
                    }
                }
            } catch (Throwable t) {

            }
        }
        return netWorkState;
    }

    /**
     * Codes 1 to 4 and 6 cover 2G, 3G, 4G, WiFi and 5G. NET_WORK_NO and NET_WORK_UNKNOWN both
     * become "5", so the two are indistinguishable once cached.
     */
    private static String getNetworkStatusNetWorkStateToStr(NetWorkState netWorkState) {
        String netWorkStateStr = "";
        if (netWorkState == NetWorkState.NET_WORK_2G) {
            netWorkStateStr = "1";
        } else if (netWorkState == NetWorkState.NET_WORK_3G) {
            netWorkStateStr = "2";
        } else if (netWorkState == NetWorkState.NET_WORK_4G) {
            netWorkStateStr = "3";
        } else if (netWorkState == NetWorkState.NET_WORK_WIFI) {
            netWorkStateStr = "4";
        } else if (netWorkState == NetWorkState.NET_WORK_5G) {
            netWorkStateStr = "6";
        } else {
            netWorkStateStr = "5";
        }

        return netWorkStateStr;
    }

    /**
     * Decodes only "1" through "4" and "6". Codes "5", empty or unrecognised all return
     * NET_WORK_UNKNOWN.
     */
    private static NetWorkState getNetWorkStatusStrToCode(String netWorkStateStr) {
        NetWorkState netWorkState = NetWorkState.NET_WORK_UNKNOWN;
        switch (netWorkStateStr) {
            case "1":
                netWorkState = NetWorkState.NET_WORK_2G;
                break;
            case "2":
                netWorkState = NetWorkState.NET_WORK_3G;
                break;
            case "3":
                netWorkState = NetWorkState.NET_WORK_4G;
                break;
            case "4":
                netWorkState = NetWorkState.NET_WORK_WIFI;
                break;
            case "6":
                netWorkState = NetWorkState.NET_WORK_5G;
                break;
        }
        return netWorkState;
    }

    /**
     * 是否有网络
     */
    public static boolean isNetworkConnected(Context context) {
        // Reports false only when the agreement is signed, the context is non-null, an active
        // NetworkInfo exists and isAvailable() is false. Every other path returns true.
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            if (context != null) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 获取网络类型的文字描述
     */
    public static String getNetWorkStatusTypeText(Context context) {
        if (JalvirexInitializer.getInstance().isSignPrivacyAgreement()) {
            String netWorkStatus = "";
            // Goes through the cached getNetWorkStatus, so the text reflects the cached code
            // rather than a fresh probe.
            NetWorkState state = NetWorkUtil.getNetWorkStatus(context);
            // Maps the state through fixed ordinal numbers, so this text depends on the
            // declaration order of NetWorkState. NET_WORK_UNKNOWN is forced to 9, and any ordinal
            // not listed (5, 7, 8) yields "".
            int ordinal = NetWorkState.NET_WORK_UNKNOWN == state ? 9
                    : state.ordinal();
            if (ordinal == 0) {
                netWorkStatus = "断网";
            } else if (1 == ordinal) {
                netWorkStatus = "2G";
            } else if (2 == ordinal) {
                netWorkStatus = "3G";
            } else if (3 == ordinal) {
                netWorkStatus = "4G";
            } else if (4 == ordinal) {
                netWorkStatus = "WIFI";
            } else if (6 == ordinal) {
                netWorkStatus = "5G";
            } else if (9 == ordinal) {
                netWorkStatus = "未定义";
            }
            return netWorkStatus;
        }
        return "";
    }

    /**
     * 获取DNS解析结果
     *
     * @param HostaName 域名
     * @return IP 地址
     */
    public static String[] getDNSIPAddress(String HostaName) {
        String ipv4 = "";
        String ipv6 = "";
        try {
            // Returns {ipv4, ipv6}. Each element joins its family's addresses with "|" in resolver
            // order, so two IPv4 results give "a|b" and an empty IPv6 slot stays "". On
            // UnknownHostException both elements are "".
            InetAddress[] ia = InetAddress.getAllByName(HostaName);
            if (ia != null && ia.length != 0) {
                for (InetAddress ip : ia) {
                    if (ip instanceof Inet4Address) {
                        Inet4Address v4 = (Inet4Address) ip;
                        // The separator is added only once the string is non-empty, so there is no
                        // leading "|".
                        ipv4 = ipv4 + (TextUtils.isEmpty(ipv4) ? "" : "|") + v4.getHostAddress();
                    } else if (ip instanceof Inet6Address) {
                        Inet6Address v6 = (Inet6Address) ip;
                        ipv6 = ipv6 + (TextUtils.isEmpty(ipv6) ? "" : "|") + v6.getHostAddress();
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        String[] dnsIPs = {ipv4, ipv6};
        return dnsIPs;
    }

    /**
     * 依次ping地址列表，返回各地址的时延
     */
    public static List<String> pingAddressList(ArrayList<String> addresses) {
        // Returns null for a null or empty list. Otherwise it holds one delay string per address
        // in input order.
        List<String> mPings = null;
        if (addresses != null && addresses.size() >= 1) {
            mPings = new ArrayList<>();
            try {
                // Addresses are pinged sequentially, so the total time grows with list length
                // (about two seconds of ping deadline each). An exception stops the loop and
                // returns only the entries gathered so far.
                for (int i = 0; i < addresses.size(); i++) {
                    // 通过ICMP方式ping路线，获取ping到路线的时间集合
                    String mPing = pingAddress(addresses.get(i));
                    mPings.add(mPing);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mPings;
    }



    /**
     * ping 指定得ip
     *
     * @param address 要ping 得ip地址
     * @return delay 时延
     */
    public static String pingAddress(String address) {
        // "10000" is the result when no rtt summary line is read or an IOException occurs.
        String delay = "10000";
        Process process;
        InputStream input = null;
        BufferedReader in;
        // 读取结果流
        String line;
        try {
            // The host is extracted by FormatUtil.formatUrlToHost before it is appended to the
            // command, because ping needs a bare host, not a URL.
            String ipAddress = FormatUtil.formatUrlToHost(address);
            Log.d("start ping serverAddr  = " + ipAddress);

            process = Runtime.getRuntime().exec(PING_COMMAND + " " + ipAddress);
            input = process.getInputStream();
            in = new BufferedReader(new InputStreamReader(input));

            while ((line = in.readLine()) != null) {
                Log.d("ping response  = " + line);

                // Parses a summary such as "rtt min/avg/max/mdev = 1.1/2.2/3.3/0.4 ms". Dropping
                // the leading "rtt " and the trailing " ms" leaves "min/avg/max/mdev =
                // 1.1/2.2/3.3/0.4". Splitting on " = " separates the field names from the values.
                if (line.startsWith("rtt")) {
                    String startStr = line.substring(4, line.length() - 3);
                    String[] split = startStr.split(" = ");
                    if (split != null && split.length > 0) {
                        String[] split1 = split[0].split("/");
                        String[] split2 = split[1].split("/");
                        // Finds the position of "avg" among the names and takes the value at the
                        // same index, so the example yields "2.2".
                        for (int i = 0; i < split1.length; i++) {
                            if (split1[i] != null && !TextUtils.isEmpty(split1[i])) {
                                if ("avg".equals(split1[i])) {
                                    delay = split2[i];
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return delay;
    }
}
