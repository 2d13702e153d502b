package com.android.jalvirex.framework.network;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求：地址名、参数、协议与缓存方式
 */
public class RequestBean {
    /**
     * Zero means unassigned. NetWorkService then stamps a new flow number.
     */
    private int sequence;
    private String urlName;
    private HashMap<String, String> header = new HashMap<>();
    private HashMap<String, String> param = new HashMap<>();
    /**
     * Zero means unset. NetWorkService then stamps the current time.
     */
    private long startTime;
    private long cacheTimeout;
    /**
     * NONE means nothing is cached even when shouldCache is true.
     */
    private CacheType cacheType = CacheType.NONE;
    private ProtocolType protocolType = ProtocolType.HTTP;
    private String cacheKey;
    private boolean ignoreNetRepeatReq;
    private boolean ignoreSsl;
    private boolean ignoreVariableParam;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(Map<String, String> header) {
        // A HashMap is kept by reference, so the caller's later edits show here. Other maps are
        // copied. Null throws.
        this.header = header instanceof HashMap ? (HashMap<String, String>) header : new HashMap<>(header);
    }

    public HashMap<String, String> getParam() {
        return param;
    }

    public void setParam(Map<String, String> param) {
        this.param = param instanceof HashMap ? (HashMap<String, String>) param : new HashMap<>(param);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getCacheTimeout() {
        return cacheTimeout;
    }

    public void setCacheTimeout(long cacheTimeout) {
        this.cacheTimeout = cacheTimeout;
    }

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public boolean isIgnoreNetRepeatReq() {
        return ignoreNetRepeatReq;
    }

    public void setIgnoreNetRepeatReq(boolean ignoreNetRepeatReq) {
        this.ignoreNetRepeatReq = ignoreNetRepeatReq;
    }

    public boolean isIgnoreSsl() {
        return ignoreSsl;
    }

    public void setIgnoreSsl(boolean ignoreSsl) {
        this.ignoreSsl = ignoreSsl;
    }

    public boolean isIgnoreVariableParam() {
        return ignoreVariableParam;
    }

    public void setIgnoreVariableParam(boolean ignoreVariableParam) {
        this.ignoreVariableParam = ignoreVariableParam;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /**
     * Default false. Caching needs both this flag and a cacheType other than NONE.
     */
    private boolean shouldCache;

}
