package com.jalvirex.fxc.open.base.common;

/**
 * 统计事件
 */
public class Function {
    /**
     * 功能号标识, 统一结构
     *
     * @use : JSON.put(FUNC_NO,StatisticEvent.功能号) 之后在{@link IStatisticEventHandler} 接口内
     * 判断FUNC_NO之后获取params
     * <p>
     * PS: JSONObject 可直接转为map
     * new JSONObject(params).toMap()
     */
    public static final String FUNC_NO = "funcNo";
    /**
     * 见证上传
     */
    public static final String funcNo_501401 = "501401";
    /**
     * 视频打开
     */
    public static final String funcNo_501402 = "501402";
}
