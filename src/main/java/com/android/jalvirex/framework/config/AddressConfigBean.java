package com.android.jalvirex.framework.config;

import android.text.TextUtils;
import com.android.jalvirex.framework.speed.BaseRouter;
import com.android.jalvirex.framework.speed.IRoute;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.thinkive.framework.JalvirexInitializer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 服务地址配置：地址列表、负载与测速策略、当前优先地址
 */
public class AddressConfigBean {
    private String name;
    private String description;
    /**
     * The getter returns this list itself, so callers' edits change the bean.
     */
    private ArrayList<String> value = new ArrayList<>();
    /**
     * Raw list with no element-type check; the getter returns this same instance.
     */
    private ArrayList validValue = new ArrayList<>();
    private String priorityValue;
    private String selectPriorityValue;
    private String manualSelectPriorityValue;
    private String currentAddress;
    private long prioritySpentMillis;
    private long priorityLevel;
    private String lbMode;
    private String lbModeDescription;
    private String vityifyMode;
    private String vityifyModeDescription;
    private String routeStrategy;
    private IRoute router;
    private boolean route;
    private String speedPath;
    private int timeout;
    private int retry;
    private String method;
    private int heartTime;
    private int saveCacheTime;
    private String refServerName;
    private String socketType;
    private String functionConfig;
    private String ref;
    private ArrayList<String> domainList = new ArrayList<>();
    private ArrayList<String> ipList = new ArrayList<>();
    private String clientCerPath;
    private String serverCerPath;
    private String rsaPrivatePath;
    private String certificatePath;
    /**
     * No setter replaces this instance, and the getter hands it out, so callers can test and set
     * it atomically across threads.
     */
    private AtomicBoolean isSpeeded = new AtomicBoolean();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<String> getValue() {
        return value;
    }

    public void setValue(ArrayList<String> value) {
        this.value = value;
    }

    public ArrayList getValidValue() {
        return validValue;
    }

    public String getPriorityValue() {
        return priorityValue;
    }

    public void setPriorityValue(String priorityValue) {
        this.priorityValue = priorityValue;
    }

    public String getSelectPriorityValue() {
        return selectPriorityValue;
    }

    public void setSelectPriorityValue(String selectPriorityValue) {
        this.selectPriorityValue = selectPriorityValue;
    }

    public String getManualSelectPriorityValue() {
        return manualSelectPriorityValue;
    }

    public void setManualSelectPriorityValue(String manualSelectPriorityValue) {
        this.manualSelectPriorityValue = manualSelectPriorityValue;
    }

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    public long getPrioritySpentMillis() {
        return prioritySpentMillis;
    }

    public void setPrioritySpentMillis(long prioritySpentMillis) {
        this.prioritySpentMillis = prioritySpentMillis;
    }

    public long getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(long priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    public String getLbMode() {
        return lbMode;
    }

    public void setLbMode(String lbMode) {
        this.lbMode = lbMode;
    }

    public String getLbModeDescription() {
        return lbModeDescription;
    }

    public void setLbModeDescription(String lbModeDescription) {
        this.lbModeDescription = lbModeDescription;
    }

    public String getVityifyMode() {
        return vityifyMode;
    }

    public void setVityifyMode(String vityifyMode) {
        this.vityifyMode = vityifyMode;
    }

    public String getVityifyModeDescription() {
        return vityifyModeDescription;
    }

    public void setVityifyModeDescription(String vityifyModeDescription) {
        this.vityifyModeDescription = vityifyModeDescription;
    }

    public String getRouteStrategy() {
        return routeStrategy;
    }

    public void setRouteStrategy(String routeStrategy) {
        this.routeStrategy = routeStrategy;
    }

    public IRoute getRouter() {
        return router;
    }

    public void setRouter(IRoute router) {
        this.router = router;
    }

    public boolean isRoute() {
        return route;
    }

    public void setRoute(boolean route) {
        this.route = route;
    }

    public String getSpeedPath() {
        return speedPath;
    }

    public void setSpeedPath(String speedPath) {
        this.speedPath = speedPath;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public int getHeartTime() {
        return heartTime;
    }

    public void setHeartTime(int heartTime) {
        this.heartTime = heartTime;
    }

    public int getSaveCacheTime() {
        return saveCacheTime;
    }

    public void setSaveCacheTime(int saveCacheTime) {
        this.saveCacheTime = saveCacheTime;
    }

    public String getRefServerName() {
        return refServerName;
    }

    public void setRefServerName(String refServerName) {
        this.refServerName = refServerName;
    }

    public String getSocketType() {
        return socketType;
    }

    public void setSocketType(String socketType) {
        this.socketType = socketType;
    }

    public String getFunctionConfig() {
        return functionConfig;
    }

    public void setFunctionConfig(String functionConfig) {
        this.functionConfig = functionConfig;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public ArrayList<String> getDomainList() {
        return domainList;
    }

    public void setDomainList(ArrayList<String> domainList) {
        this.domainList = domainList;
    }

    public ArrayList<String> getIpList() {
        return ipList;
    }

    public void setIpList(ArrayList<String> ipList) {
        this.ipList = ipList;
    }

    public String getClientCerPath() {
        return clientCerPath;
    }

    public void setClientCerPath(String clientCerPath) {
        this.clientCerPath = clientCerPath;
    }

    public String getServerCerPath() {
        return serverCerPath;
    }

    public void setServerCerPath(String serverCerPath) {
        this.serverCerPath = serverCerPath;
    }

    public String getRsaPrivatePath() {
        return rsaPrivatePath;
    }

    public void setRsaPrivatePath(String rsaPrivatePath) {
        this.rsaPrivatePath = rsaPrivatePath;
    }

    public String getCertificatePath() {
        return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
        this.certificatePath = certificatePath;
    }

    public AtomicBoolean getIsSpeeded() {
        return isSpeeded;
    }

    /** 已有选中的优先地址 */
    public boolean isHasSelectPriorityValue() {
        // An empty string counts as no selection.
        return !TextUtils.isEmpty(selectPriorityValue);
    }

    /** 手动选择的地址已不在地址列表中 */
    public boolean isManualSelectPriorityValueOver() {
        // True only when a manual choice exists and the address list is null or lacks it; with no
        // manual choice it is never over.
        return !TextUtils.isEmpty(manualSelectPriorityValue) && (value == null || !value.contains(manualSelectPriorityValue));
    }

    /** 上次保存在磁盘的优先地址（"时间@@地址" 取地址部分） */
    public String getDiskPriorityValue() {
        // Stored under the bean name followed by BaseRouter.PRIORITY_KEY, so beans with the same
        // name share one entry.
        String saved = PreferencesUtil.getString(JalvirexInitializer.getInstance().getContext(), name + BaseRouter.PRIORITY_KEY);
        // Keeps the second "@@" piece: "t@@addr" gives "addr", "t@@a@@b" gives "a". A value
        // without "@@" comes back whole.
        if (!TextUtils.isEmpty(saved) && saved.contains("@@")) {
            saved = saved.split("@@")[1];
        }
        return saved;
    }

    /**
     * Replaces the list the getter returns; earlier holders keep the old one.
     */
    public void setValidValue(ArrayList validValue) {
        this.validValue = validValue;
    }

}
