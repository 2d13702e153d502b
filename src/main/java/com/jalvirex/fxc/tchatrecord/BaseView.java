/*
 * Contract for views that are handed the presenter object that drives them.
 */
package com.jalvirex.fxc.tchatrecord;

public interface BaseView<T> {

    void setPresenter(T presenter);
}
