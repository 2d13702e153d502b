/*
 * Holds one record of device, app, network and event attributes as private fields, each tagged
 * with a FieldKey whose value is a distinct "a" plus a number. There is no explicit constructor,
 * so a new instance starts with every field null and is filled only through the public setters,
 * one per field, each a plain assignment with no checks. No getters exist, so code outside the
 * class can read the values only through reflection. Keys run a1 to a20, a24 to a86, then a88,
 * a97, a98 and a108 to a111.
 */
package com.ishumei.model;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 设备信息实体，每个字段通过注解标注其短键名
 */
public class DeviceInfo {

    /**
     * The 90 keys in use are all different; the free numbers below a111 are a21 to a23, a87, a89
     * to a96 and a99 to a107, so a new field can take one of those without sharing a key with an
     * existing field.
     */
    @FieldKey(value = "a1")
    private String channelId;

    /**
     * deviceId is filled only through setDeviceId; no constructor argument or default supplies it,
     * so a freshly built object carries null here until that call.
     */
    @FieldKey(value = "a2")
    private String deviceId;

    @FieldKey(value = "a3")
    private String osVersion;

    @FieldKey(value = "a4")
    private String appVersion;

    /**
     * screenWidth and screenHeight are kept as strings, as are dpi and proxyPort, so their setters
     * accept any text and do no numeric parsing or range check.
     */
    @FieldKey(value = "a5")
    private String screenWidth;

    @FieldKey(value = "a6")
    private String screenHeight;

    @FieldKey(value = "a7")
    private String language;

    @FieldKey(value = "a8")
    private String timezone;

    /**
     * The Long wrapper rather than long lets null mean unset; the same holds for every Integer and
     * Long field here, and none of them has a default value.
     */
    @FieldKey(value = "a9")
    private Long firstSeenTime;

    @FieldKey(value = "a10")
    private String imei;

    @FieldKey(value = "a11")
    private String mac;

    @FieldKey(value = "a12")
    private Integer cpuCount;

    @FieldKey(value = "a13")
    private String model;

    @FieldKey(value = "a14")
    private String manufacturer;

    @FieldKey(value = "a15")
    private String serialNumber;

    /**
     * payload is typed Object, so its setter accepts a value of any class, including a collection
     * or another DeviceInfo; nothing here restricts or converts it.
     */
    @FieldKey(value = "a16")
    private Object payload;

    /**
     * Collection fields such as this list keep the very reference the setter receives, not a copy,
     * so later changes the caller makes to that list show up in this object too.
     */
    @FieldKey(value = "a17")
    private List<String> installedPackages;

    @FieldKey(value = "a18")
    private Map<String, String> sensorMap;

    @FieldKey(value = "a19")
    private String networkType;

    @FieldKey(value = "a20")
    private String appName;

    @FieldKey(value = "a24")
    private String buildId;

    @FieldKey(value = "a25")
    private String kernelVersion;

    @FieldKey(value = "a26")
    private String bootTime;

    @FieldKey(value = "a27")
    private List<String> locales;

    /**
     * extraData, metaMap, flagMap, tagMap and attrMap take Object values, while sensorMap,
     * extraHeaders, cookieMap, headerMap and paramMap hold only strings and counterMap holds
     * Integer values.
     */
    @FieldKey(value = "a28")
    private Map<String, Object> extraData;

    @FieldKey(value = "a29")
    private String resolution;

    @FieldKey(value = "a30")
    private String brand;

    @FieldKey(value = "a31")
    private String dpi;

    @FieldKey(value = "a32")
    private Integer ramSize;

    @FieldKey(value = "a33")
    private String abi;

    @FieldKey(value = "a34")
    private Integer sdkLevel;

    @FieldKey(value = "a35")
    private String ssid;

    @FieldKey(value = "a36")
    private String bssid;

    @FieldKey(value = "a37")
    private Integer batteryLevel;

    @FieldKey(value = "a38")
    private String simState;

    @FieldKey(value = "a39")
    private String carrier;

    /**
     * sessionStart, like firstSeenTime, lastSeen and lastUpdated, is a Long with no unit enforced;
     * its setter accepts any Long, negative values and null included.
     */
    @FieldKey(value = "a40")
    private Long sessionStart;

    @FieldKey(value = "a41")
    private String gpsSource;

    @FieldKey(value = "a42")
    private String ipAddress;

    @FieldKey(value = "a43")
    private String proxyHost;

    @FieldKey(value = "a44")
    private String proxyPort;

    @FieldKey(value = "a45")
    private String uaString;

    @FieldKey(value = "a46")
    private Map<String, String> extraHeaders;

    @FieldKey(value = "a47")
    private List<String> fontList;

    @FieldKey(value = "a48")
    private Long memoryTotal;

    @FieldKey(value = "a49")
    private String storageId;

    @FieldKey(value = "a50")
    private Map<String, String> cookieMap;

    @FieldKey(value = "a51")
    private List<String> tagList;

    @FieldKey(value = "a52")
    private Map<String, Object> metaMap;

    @FieldKey(value = "a53")
    private Map<String, Object> flagMap;

    @FieldKey(value = "a54")
    private String stage;

    @FieldKey(value = "a55")
    private String eventName;

    @FieldKey(value = "a56")
    private String eventType;

    /**
     * rootFlag is an Integer, not a Boolean, so it can carry any int value or null; nothing here
     * limits it to 0 and 1.
     */
    @FieldKey(value = "a57")
    private Integer rootFlag;

    @FieldKey(value = "a58")
    private String referrer;

    @FieldKey(value = "a59")
    private String pageTitle;

    @FieldKey(value = "a60")
    private String pageUrl;

    @FieldKey(value = "a61")
    private List<String> pathList;

    @FieldKey(value = "a62")
    private String routeId;

    @FieldKey(value = "a63")
    private List<String> keyList;

    @FieldKey(value = "a64")
    private Map<String, Object> tagMap;

    @FieldKey(value = "a65")
    private Long uptime;

    @FieldKey(value = "a66")
    private Map<String, String> headerMap;

    @FieldKey(value = "a67")
    private Map<String, String> paramMap;

    @FieldKey(value = "a68")
    private List<String> eventList;

    @FieldKey(value = "a69")
    private Long lastSeen;

    @FieldKey(value = "a70")
    private Long lastUpdated;

    @FieldKey(value = "a71")
    private Long diskFree;

    @FieldKey(value = "a72")
    private Map<String, Integer> counterMap;

    @FieldKey(value = "a73")
    private Integer retryCount;

    @FieldKey(value = "a74")
    private Integer cameraCount;

    @FieldKey(value = "a75")
    private Integer audioLevel;

    @FieldKey(value = "a76")
    private String locale;

    @FieldKey(value = "a77")
    private Map<String, Object> attrMap;

    /**
     * uniqueSet is a Set of Object, so elements of different classes can sit together, and which
     * duplicates are dropped depends on the equals rules of the set implementation the caller
     * supplies.
     */
    @FieldKey(value = "a78")
    private Set<Object> uniqueSet;

    @FieldKey(value = "a79")
    private String osName;

    @FieldKey(value = "a80")
    private String vendor;

    @FieldKey(value = "a81")
    private String deviceName;

    @FieldKey(value = "a82")
    private String hardwareId;

    @FieldKey(value = "a83")
    private String fingerprint;

    @FieldKey(value = "a84")
    private String bundleId;

    /**
     * Unlike uniqueSet, blockedIds is limited to String elements.
     */
    @FieldKey(value = "a85")
    private Set<String> blockedIds;

    @FieldKey(value = "a86")
    private String platformTag;

    /**
     * After a86 the keys jump to a88, a97 and a98, then to a108, so key order does not follow
     * field count.
     */
    @FieldKey(value = "a88")
    private String token;

    @FieldKey(value = "a97")
    private String signature;

    @FieldKey(value = "a98")
    private String region;

    @FieldKey(value = "a108")
    private String hashA;

    @FieldKey(value = "a109")
    private String hashB;

    @FieldKey(value = "a110")
    private String hashC;

    @FieldKey(value = "a111")
    private String nonce;

    /**
     * Setters appear in a different order from the fields, so find one by name rather than by
     * position; each call overwrites the previous value, and passing null clears the field.
     */
    public void setCpuCount(Integer cpuCount) {
        this.cpuCount = cpuCount;
    }

    public void setFirstSeenTime(Long firstSeenTime) {
        this.firstSeenTime = firstSeenTime;
    }

    /**
     * The reference is stored as given, so a mutable payload changed later by the caller changes
     * what this object holds.
     */
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Null is accepted and leaves the field unset, which stays distinct from an empty list, stored
     * as is.
     */
    public void setInstalledPackages(List<String> installedPackages) {
        this.installedPackages = installedPackages;
    }

    public void setSensorMap(Map<String, String> sensorMap) {
        this.sensorMap = sensorMap;
    }

    /**
     * Stored without copying or filtering, so a set that contains a null element or is later
     * modified by its owner is kept exactly as it is.
     */
    public void setBlockedIds(Set<String> blockedIds) {
        this.blockedIds = blockedIds;
    }

    public void setRamSize(Integer ramSize) {
        this.ramSize = ramSize;
    }

    public void setSessionStart(Long sessionStart) {
        this.sessionStart = sessionStart;
    }

    public void setPlatformTag(String platformTag) {
        this.platformTag = platformTag;
    }

    public void setLocales(List<String> locales) {
        this.locales = locales;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    public void setUniqueSet(Set<Object> uniqueSet) {
        this.uniqueSet = uniqueSet;
    }

    public void setSdkLevel(Integer sdkLevel) {
        this.sdkLevel = sdkLevel;
    }

    /**
     * memoryTotal is a Long while ramSize is an Integer, so ramSize cannot exceed 2,147,483,647,
     * the largest int, whereas memoryTotal can hold far larger counts.
     */
    public void setMemoryTotal(Long memoryTotal) {
        this.memoryTotal = memoryTotal;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setFontList(List<String> fontList) {
        this.fontList = fontList;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setUptime(Long uptime) {
        this.uptime = uptime;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public void setCookieMap(Map<String, String> cookieMap) {
        this.cookieMap = cookieMap;
    }

    /**
     * Any Integer passes, including negatives; the value is never checked.
     */
    public void setRootFlag(Integer rootFlag) {
        this.rootFlag = rootFlag;
    }

    public void setLastSeen(Long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public void setPathList(List<String> pathList) {
        this.pathList = pathList;
    }

    public void setMetaMap(Map<String, Object> metaMap) {
        this.metaMap = metaMap;
    }

    public void setRetryCount(Integer retryCount) {
        this.retryCount = retryCount;
    }

    public void setLastUpdated(Long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setKeyList(List<String> keyList) {
        this.keyList = keyList;
    }

    public void setFlagMap(Map<String, Object> flagMap) {
        this.flagMap = flagMap;
    }

    public void setCameraCount(Integer cameraCount) {
        this.cameraCount = cameraCount;
    }

    public void setDiskFree(Long diskFree) {
        this.diskFree = diskFree;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setEventList(List<String> eventList) {
        this.eventList = eventList;
    }

    public void setTagMap(Map<String, Object> tagMap) {
        this.tagMap = tagMap;
    }

    public void setAudioLevel(Integer audioLevel) {
        this.audioLevel = audioLevel;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setHeaderMap(Map<String, String> headerMap) {
        this.headerMap = headerMap;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setGpsSource(String gpsSource) {
        this.gpsSource = gpsSource;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Values are Integer objects, so an entry may map to null; the setter never inspects the
     * entries.
     */
    public void setCounterMap(Map<String, Integer> counterMap) {
        this.counterMap = counterMap;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAttrMap(Map<String, Object> attrMap) {
        this.attrMap = attrMap;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public void setBootTime(String bootTime) {
        this.bootTime = bootTime;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setDpi(String dpi) {
        this.dpi = dpi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSimState(String simState) {
        this.simState = simState;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setStorageId(String storageId) {
        this.storageId = storageId;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public void setAbi(String abi) {
        this.abi = abi;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    /**
     * region uses key a98, outside the a1 to a86 run where most fields sit.
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setUaString(String uaString) {
        this.uaString = uaString;
    }

    /**
     * hashA, hashB and hashC take keys a108 to a110 and nonce takes a111, the highest key in the
     * class; their setters store the strings as given with no length or format check.
     */
    public void setHashA(String hashA) {
        this.hashA = hashA;
    }

    public void setHashB(String hashB) {
        this.hashB = hashB;
    }

    public void setHashC(String hashC) {
        this.hashC = hashC;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * signature, key a97, is assigned directly like every other field, so setting it changes no
     * other field of the object, and later changes to other fields do not touch it.
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }
}
