/*
 * Holds one call's state: the action name, typed data with its raw param string, an extra value,
 * and the context fixed at construction.
 */
package com.xiaomi.jr.hybrid;

public class HybridRequest<T> {
    private String action;
    private T data;
    private String param;
    /**
     * HybridUtils.sendResponse passes this value to the context together with the response.
     */
    private Object value;
    private HybridContext context;

    public HybridRequest(HybridContext context) {
        this.context = context;
    }

    public String getAction() {
        return action;
    }

    public Object getValue() {
        return value;
    }

    public HybridContext getContext() {
        return context;
    }

    public T getData() {
        return data;
    }

    /**
     * InvalidParamResponse puts this raw text into its error message.
     */
    public String getParam() {
        return param;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Data and param are always set together, so param stays the source of data.
     */
    public void setDataAndParam(T data, String param) {
        this.data = data;
        this.param = param;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
