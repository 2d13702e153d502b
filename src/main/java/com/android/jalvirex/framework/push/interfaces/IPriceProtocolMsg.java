/*
 * Lists msgType header codes: each request code is followed by its response code one higher, then
 * codes for pushed quotations.
 */
package com.android.jalvirex.framework.push.interfaces;

public interface IPriceProtocolMsg {
	/**
	 * 远程节点延时速度测试请求消息
	 */
	public static final int MSG_TEST_SPEED_REQUEST = 0x62;
	/**
	 * 远程节点延时速度测试应答消息
	 */
	public static final int MSG_TEST_SPEED_RESPONSE = 0x63;
	/**
	 * 行情订阅/变更请求
	 */
	public static final int MSG_SUB_PRICE_REQUEST = 0x64;
	/**
	 * 行情订阅/变更应答
	 */
	public static final int MSG_SUB_PRICE_RESPONSE = 0x65;
	/**
	 * 行情取消订阅请求
	 */
	public static final int MSG_CANCEL_PRICE_REQUEST = 0x66;
	/**
	 * 行情取消订阅应答
	 */
	public static final int MSG_CANCEL_PRICE_RESPONSE = 0x67;

	//--------------------- 主动推送行情  ----------------
	/**
	 * 实时行情
	 */
	public static final int MSG_REAL_TIME_PRICE = 0x2710;
	/**
	 * In decimal 0x2713, 0x2714 and 0x2715 are 10003, 10004 and 10005, as 0x2710 is 10000, the
	 * same numbers as IPush codes.
	 */
	public static final int MSG_FENSHI_TIME_PRICE = 0x2713;
	public static final int MSG_SZ_MARKET = 0x2714;
	public static final int MSG_SH_MARKET = 0x2715;

	public void work();
}
