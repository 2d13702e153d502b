/*
 * Default IStatisticEventHandler that only logs each event and its parameter map at info level
 * through MyLogger, tagged with the class name.
 */
package com.jalvirex.fxc.open.base.common;

import com.jalvirex.fxc.open.base.tools.MyLogger;

import java.util.Map;

public class DefaultStatisticEventHandler implements IStatisticEventHandler{
    private static final String TAG = DefaultStatisticEventHandler.class.getSimpleName();
    @Override
    public void onEvent(StatisticEvent event, Map<String, ?> params) {
        MyLogger.i(TAG,"onEvent : " + event +", params = " + params);
    }
}
