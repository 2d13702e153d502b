/*
 * Contract for presenters whose work is started with start and ended with stop.
 */
package com.jalvirex.fxc.tchatrecord;

public interface BasePresenter {

    void start();

    void stop();
}
