package com.jalvirex.fxc.tchatliveness;

/**
 * T is the presenter type the view is bound to.
 */
public interface BaseView<T> {
    /**
     * 初始化presenter
     *
     * @param presenter Presenter对象
     */
    void setPresenter(T presenter);
}
