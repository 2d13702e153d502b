/*
 * Lifecycle contract of start and stop shared by presenters.
 */
package com.jalvirex.fxc.tchat;

public interface BasePresenter {
    void start();

    void stop();
}
