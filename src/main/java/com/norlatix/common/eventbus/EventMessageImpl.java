/*
 * Plain holder for EventMessage: the tag is fixed at construction, while setContent can replace
 * the payload at any time.
 */
package com.norlatix.common.eventbus;

public class EventMessageImpl<T>  implements EventMessage<T>{
    private T content;

    private  String tag;

    public  EventMessageImpl(T content,String tag){
        this.content=content;
        this.tag=tag;
    }

    @Override
    public void setContent(T content) {
        this.content=content;
    }

    @Override
    public T getContent() {
        return content;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * This tag-only constructor leaves content null until setContent is called.
     */
    public EventMessageImpl(String tag){
        this.tag=tag;
    }
}
