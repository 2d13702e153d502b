/*
 * Lists the callbacks a video-witness screen handles, from room entry, login failure, queue
 * updates and timeout to link loss, bitrate, chat and first-frame size. TChatVideoWitnessCommonAct
 * implements the View and reacts to each call.
 */
package com.jalvirex.fxc.tchat.video.witness;

import com.jalvirex.fxc.tchat.BasePresenter;
import com.jalvirex.fxc.tchat.BaseView;
import com.jalvirex.fxc.tchat.data.ChatBean;

/**
 * mvp中的view接口
 */
public interface VideoWitnessCommonContract {
    interface View extends BaseView<Presenter> {
        //链接成功
        void enterRoomSuccess(int userId);
        //链接不上服务器
        void enterRoomFailure();
        //登录不上服务器
        void loginFailure();
        //链接失败
        void connectFailure();
        //链接超时
        void onWaitingTimeout();
        //链接中断
        void linkClose(boolean isLinkClose);
        //网络传输率
        void netBitrate(int videoUpload, int videoDownload);
        //视频回传
        void receiverTransbuff(String msg);
        //聊天接收
        void updateTextlist(ChatBean mUserVideoName);
        //视频准备完成
        void userVideoReady(int user_id,int width,int height);
        //排队人数
        void onWaitingSeat(int waitingopks);
    }

    /**
     * Adds nothing beyond BasePresenter's methods.
     */
    interface Presenter extends BasePresenter {

    }
}
