/*
 * Holds one normal and one sticky listener and forwards each delivered TkBusEvent to the listener
 * of the matching kind. register picks the slot by the sticky flag, and each onMessage method
 * prints a debug line, then calls its listener only when it is set. get returns a new helper on
 * every call, so listeners live only on that instance.
 */
package com.jalvirex.framework.support.bus;

/**
 * desc   : 基于Eventbus的RxBus类
 */
class EventBusHelper {

    public static EventBusHelper get() {
        return new EventBusHelper();
    }

    private OnEventBusListener eventBusListener;
    private OnEventBusListener eventBusStickyListener;

    interface OnEventBusListener {

        void onMessageEvent(TkBusEvent messageEvent);

    }

    void register(OnEventBusListener mOnEventBusListener) {
        register(false, mOnEventBusListener);
    }

    /**
     * Sticky 粘性事件  支持事件发送的过去的消息
     *
     * @param mOnEventBusListener
     */
    void registerSticky(OnEventBusListener mOnEventBusListener) {
        register(true, mOnEventBusListener);
    }

    /**
     * Clears only the normal listener; a sticky listener set through registerSticky stays in
     * place.
     */
    void unRegister() {
        eventBusListener = null;
    }

    void register(boolean isSticky, OnEventBusListener mOnEventBusListener) {
        if (isSticky) {
            eventBusStickyListener = mOnEventBusListener;
        } else {
            eventBusListener = mOnEventBusListener;
        }
    }

    /**
     * With no normal listener registered the event is logged and dropped.
     */
    public void onMessageEventAsyncThread(TkBusEvent messageEvent)
    {
        System.out.println("EventBus黏性事件调试-普通事件 messageEvent:"+messageEvent.getEventNo()+",eventBusListener:"+eventBusListener);
        if (eventBusListener!=null)
        {
            eventBusListener.onMessageEvent(messageEvent);
        }
    }


    public void onMessageEventStickyAsyncThread(TkBusEvent messageEvent)
    {
        System.out.println("EventBus黏性事件调试-黏性事件 messageEvent:"+messageEvent.getEventNo()+",eventBusStickyListener:"+eventBusStickyListener);
        if (eventBusStickyListener!=null)
        {
            eventBusStickyListener.onMessageEvent(messageEvent);
        }
    }
}
