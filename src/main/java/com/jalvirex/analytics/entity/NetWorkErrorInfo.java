package com.jalvirex.analytics.entity;

/**
 * 一次网络异常（出错或超时）的统计记录
 */
public class NetWorkErrorInfo {
    /**
     * Plain values with no checks: nothing here ties endTime to beginTime or fills any field.
     */
    private String funcNo;
    private String requestUrl;
    private long beginTime;
    private long endTime;
    /**
     * The error number is kept as text here, unlike the int in NetResultErrorException.
     */
    private String errorNo;
    private String errorInfo;
    private String errorState;
    private String timeServer;

    public String getFuncNo() {
        return funcNo;
    }

    public void setFuncNo(String funcNo) {
        this.funcNo = funcNo;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getErrorNo() {
        return errorNo;
    }

    public void setErrorNo(String errorNo) {
        this.errorNo = errorNo;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public String getErrorState() {
        return errorState;
    }

    public void setErrorState(String errorState) {
        this.errorState = errorState;
    }

    public String getTimeServer() {
        return timeServer;
    }

    public void setTimeServer(String timeServer) {
        this.timeServer = timeServer;
    }

}
