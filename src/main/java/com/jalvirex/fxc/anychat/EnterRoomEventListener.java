package com.jalvirex.fxc.anychat;

/**
 * AnyChat视频相关事件回调
 */
public interface EnterRoomEventListener {
    /**
     * 进入房间成功
     */
    void onEnterRoomSuccess(int seatId);

    /**
     * 进入房间失败
     */
    void onEnterRoomFailed();

    /**
     * 收到透明通道文字信息
     */
    void onTransMessage(String message);

    /**
     * 收到聊天通道文字信息
     */
    void onTextMessage(String message);

    /**
     * 连接到视频服务器失败
     */
    void onConnectFailed();

    /**
     * 连接关闭
     */
    void onConnectClose(int errcode);

    /**
     * 登录视频服务器失败
     */
    void onLoginFailed();

    /**
     * 等待坐席进入视频房间
     *
     * @param second 剩余等待秒数
     */
    void onWaitingSeatEnterRoom(int second);

    /**
     * 等待坐席进入视频房间超时
     */
    void onWaitingSeatTimeout();

    /**
     * 用户离开房间
     *
     * @param bSeatEnter 坐席编号是否不为 -1
     */
    void onUserLeaveRoom(boolean bSeatEnter);
}
