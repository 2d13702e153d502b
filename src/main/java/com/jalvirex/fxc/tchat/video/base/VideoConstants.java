/*
 * Defines message codes of the form SYS: followed by a number as static string fields, covering
 * success and room events, queue cancellation and six numbered reject reasons.
 */
package com.jalvirex.fxc.tchat.video.base;

public class VideoConstants {

	public static String WITNESS_SUCCESS = "SYS:10000";// 见证成功：SYS:10000
	public static String SEAT_REFRESH_IE = "SYS:10001";// 见证坐席刷新IE：SYS:10001
	public static String USER_LEAVE_ROOM = "SYS:10002";// 用户离开房间：SYS:10002

	public static String REJECT_QUEUE = "SYS:30001";// 取消排队 :SYS:30001
	public static String REJECT_REASON1 = "SYS:20001";
	public static String REJECT_REASON2 = "SYS:20002";
	public static String REJECT_REASON3 = "SYS:20003";
	public static String REJECT_REASON4 = "SYS:20004";
	public static String REJECT_REASON5 = "SYS:20005";
	public static String REJECT_REASON6 = "SYS:20006";
}
