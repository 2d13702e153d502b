package com.jalvirex.fxc.open.base.common;

import java.util.Map;

/**
 * <p>
 * 埋点统计
 * 由于上传ID等环节需要埋点统计
 * 所以暴露接口，供使用方使用
 * <p>
 * 具体埋点事件描述如 {@link StatisticEvent}
 * 如何判断事件使用就参考 {@link Function}
 *
 * @use :  方法参数内 Map 的功能号字段 {@link Function#FUNC_NO}  使用 {@link Function#FUNC_NO}
 */
public interface IStatisticEventHandler {

    /**
     * Handlers read params by Function.FUNC_NO to tell which function number an event belongs to.
     */
    void onEvent(StatisticEvent event, Map<String, ?> params);
}
