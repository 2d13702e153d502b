/*
 * Bus message contract: a replaceable typed payload plus an identifying tag.
 */
package com.norlatix.common.eventbus;

public interface EventMessage<T> {

    public void setContent(T content);

    public T getContent();

    public String getTag();
}
