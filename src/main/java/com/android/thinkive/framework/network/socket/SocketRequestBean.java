/*
 * Request data for the socket layer. It extends TKRequestBean with the listener, timeout,
 * heartbeat, address, socket type and quotation packet type that SocketRequest and
 * RequestPacketFactory read.
 */
package com.android.thinkive.framework.network.socket;

import com.android.jalvirex.framework.network.socket.QuotationPacketType;
import com.android.jalvirex.framework.network.socket.SocketType;

import com.android.jalvirex.framework.network.RequestBean;
import com.jalvirex.framework.support.network.TKRequestBean;

public class SocketRequestBean extends TKRequestBean {
    private int heartTime;
    /**
     * Receives error callbacks from SocketRequest; when null, send failures are not reported to
     * anyone.
     */
    private SocketResponseListener listener;
    private int timeOut;
    private String urlAddress;
    private SocketType socketType;
    private QuotationPacketType quotationPacketType;

    public SocketRequestBean() {
    }

    public int getHeartTime() {
        return heartTime;
    }

    public void setHeartTime(int heartTime) {
        this.heartTime = heartTime;
    }

    public SocketResponseListener getListener() {
        return listener;
    }

    public void setListener(SocketResponseListener listener) {
        this.listener = listener;
    }

    public int getTimeOut() {
        return timeOut;
    }

    /**
     * Timeouts below 3000 are replaced by 10000: setTimeOut(2999) stores 10000, while
     * setTimeOut(3000) keeps 3000. A bean whose setter is never called reports 0.
     */
    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        if (timeOut < 3000) {
            this.timeOut = 10000;
        }
    }

    public String getUrlAddress() {
        return urlAddress;
    }

    public void setUrlAddress(String urlAddress) {
        this.urlAddress = urlAddress;
    }

    public SocketType getSocketType() {
        return socketType;
    }

    public void setSocketType(SocketType socketType) {
        this.socketType = socketType;
    }

    public QuotationPacketType getQuotationPacketType() {
        return quotationPacketType;
    }

    public void setQuotationPacketType(QuotationPacketType quotationPacketType) {
        this.quotationPacketType = quotationPacketType;
    }

    /**
     * Copies only the shared RequestBean fields; listener, timeout, heartbeat, address and both
     * packet types stay at null or 0. With a null socket type, the factory yields no packet.
     */
    public SocketRequestBean(RequestBean bean){
        setCacheTimeout(bean.getCacheTimeout());
        setParam(bean.getParam());
        setCacheType(bean.getCacheType());
        setSequence(bean.getSequence());
        setProtocolType(bean.getProtocolType());
        setUrlName(bean.getUrlName());
        setShouldCache(bean.shouldCache());
        setCacheKey(bean.getCacheKey());
        setStartTime(bean.getStartTime());
        setHeader(bean.getHeader());
        setIgnoreNetRepeatReq(bean.isIgnoreNetRepeatReq());
        setIgnoreSsl(bean.isIgnoreSsl());
        setIgnoreVariableParam(bean.isIgnoreVariableParam());
    }
}
