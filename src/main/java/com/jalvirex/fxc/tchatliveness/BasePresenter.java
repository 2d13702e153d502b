/*
 * Declares the start and stop lifecycle pair that presenters implement.
 */
package com.jalvirex.fxc.tchatliveness;

public interface BasePresenter {
    /**
     * 初始化界面和数据
     */
    void start();

    /**
     * 释放资源
     */
    void stop();
}
