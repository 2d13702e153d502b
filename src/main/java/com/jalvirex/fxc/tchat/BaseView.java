/*
 * Lets a view receive the presenter of type T that drives it.
 */
package com.jalvirex.fxc.tchat;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
