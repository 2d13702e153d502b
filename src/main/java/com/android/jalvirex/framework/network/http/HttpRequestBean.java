package com.android.jalvirex.framework.network.http;

import com.jalvirex.framework.support.network.TKRequestBean;

/**
 * HTTP 请求：完整地址、方法与重试次数
 */
public class HttpRequestBean extends TKRequestBean {
    private String urlAddress;
    /**
     * POST unless setRequestMethod is called with another value.
     */
    private RequestMethod requestMethod = RequestMethod.POST;
    /**
     * Zero unless set; no range is applied here.
     */
    private int reTryCount;
    /** 超时毫秒数，0 为默认 */
    private int timeOut;

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    public int getReTryCount() {
        return reTryCount;
    }

    public void setReTryCount(int reTryCount) {
        this.reTryCount = reTryCount;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }
}
