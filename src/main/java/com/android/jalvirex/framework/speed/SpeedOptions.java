/*
 * Holds the two flags passed to a route strategy; a fresh instance and clear() both leave them
 * false.
 */
package com.android.jalvirex.framework.speed;

public class SpeedOptions {
    /** 是否只进行速测 */
    public boolean isOnlySpeed;
    /** 是否自动路由 */
    public boolean isAutoRoute;

    /**
     * 创建默认参数
     */
    public static SpeedOptions getInstance() {
        SpeedOptions speedOptions = new SpeedOptions();

        return speedOptions;
    }

    /**
     * 重置默认参数
     */
    public void clear() {
        isOnlySpeed = false;
        isAutoRoute = false;
    }
}
