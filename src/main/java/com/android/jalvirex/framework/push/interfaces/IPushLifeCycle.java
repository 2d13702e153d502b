/*
 * Declares four no-argument push lifecycle callbacks: init, register, unregister, cancel.
 */
package com.android.jalvirex.framework.push.interfaces;

public interface IPushLifeCycle {
    /**
     * 初始化;
     */
    void initPush();

    void register();

    void unRegister();

    void cancelPush();
}
