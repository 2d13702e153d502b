/*
 * Maps a numeric strategy string to an IRoute. A null or empty string becomes "0", every number
 * returns a StandardPattern, and non-numeric text makes parseInt throw.
 */
package com.android.jalvirex.framework.speed;

import com.android.thinkive.framework.speed.StandardPattern;

import android.text.TextUtils;

public class RouteStrategyFactory {

    public static IRoute createRouteStrategy(String routeStrategy) {
        routeStrategy = TextUtils.isEmpty(routeStrategy) ?"0":routeStrategy;
        int strategy = Integer.parseInt(routeStrategy);
        switch (strategy) {
            case 0:
                return new StandardPattern();

            case 1:
                return new StandardPattern();

            default:
                return new StandardPattern();
        }
    }
}
