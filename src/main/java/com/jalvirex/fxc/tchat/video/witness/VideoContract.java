/*
 * Declares the view callbacks that VideoPresenter drives from TChatSdk events, such as chat text,
 * first frame, link loss, bitrate and remote messages, plus a Presenter type that only inherits
 * BasePresenter.
 */
package com.jalvirex.fxc.tchat.video.witness;

import com.jalvirex.fxc.tchat.BasePresenter;
import com.jalvirex.fxc.tchat.BaseView;
import com.jalvirex.fxc.tchat.data.ChatBean;

/**
 * 视频回调
 */
public interface VideoContract {

    interface View extends BaseView<Presenter> {
        //聊天列表
        void updateTextlist(ChatBean bean);
        //视频就绪
        void userVideoReady(int user_id,int width,int height);
        //网络链接中断
        void linkClose(boolean isLinkClose);
        //网络传输率
        void netBitrate(int videoUpload, int videoDownload);
        //回传信息
        void receiverTransbuff(String msg);
    }

    interface Presenter extends BasePresenter {

    }
}
