/*
 * Holds the string codes exchanged during video witnessing: SYS codes for witness success, room
 * events, queueing and rejection reasons, and USR codes for text and toast messages.
 */
package com.jalvirex.fxc.anychat.constants;

/**
 * The two USR values end with a colon after the type number, unlike the SYS codes.
 */
public class VideoTransBuffer {
	//见证成功
	public static final String WITNESS_SUCCESS = "SYS:10000";
	//seat刷新到ie
	public static final String SEAT_REFRESH_IE = "SYS:10001";
	//用户离开视频窗口
	public static final String USER_LEAVE_ROOM = "SYS:10002";
	//排队信息
	public static final String REJECT_QUEUE = "SYS:30001";
	//此账号已在其他见证服务中，不能重复办理见证
	public static final String REJECT_REASON1 = "SYS:20001";
	//还没有分配见证工作人员
	public static final String REJECT_REASON2 = "SYS:20002";
	//此账号已在正常见证中
	public static final String REJECT_REASON3 = "SYS:20003";
	//超过最长见证连接时间
	public static final String REJECT_REASON4 = "SYS:20004";
	//见证时各环节问题
	public static final String REJECT_REASON5 = "SYS:20005";
	//见证结束工作人员主动断开双方连接
	public static final String REJECT_REASON6 = "SYS:20006";
	//消息类型
	/**
	 * 文本消息
	 */
	public static final String TEXT_MSG="USR:0:";
	/**
	 * toast消息
	 */
	public static final String TOAST_MSG="USR:1002:";
}
