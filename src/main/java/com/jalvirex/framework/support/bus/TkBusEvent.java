/*
 * Carries one bus message: an event number that names it, an arbitrary content object and a
 * bus-type string. All three fields stay mutable through setters.
 */
package com.jalvirex.framework.support.bus;

public class TkBusEvent {
    /**
     * 事件内容对象
     */
    private Object eventContent;

    //事件编号，标记事件名
    private String eventNo;

    //事件类型 RxBus/EventBus

    private String busType;

    /**
     * busType is left null here and can be filled later with setBusType.
     */
    public TkBusEvent(String eventNo, Object eventContent) {
        this.eventNo = eventNo;
        this.eventContent = eventContent;
    }

    /**
     * All fields start null until their setters are called.
     */
    public TkBusEvent() {
    }

    public String getBusType() {
        return busType;
    }

    /**
     * 获取消息对象
     *
     * @return 获取消息对象
     */
    public Object getContent() {
        return eventContent;
    }

    /**
     * 获取消息编号
     *
     * @return 获取消息编号
     */
    public String getEventNo() {
        return eventNo;
    }

    public void setBusType(String busType) {
        this.busType = busType;
    }

    /**
     * 设置提交的消息对象
     *
     * @param eventContent 消息对象
     */
    public void setContent(Object eventContent) {
        this.eventContent = eventContent;
    }

    /**
     * 设置消息编号
     *
     * @param eventNo 消息编号
     */
    public void setEventNo(String eventNo) {
        this.eventNo = eventNo;
    }
}
