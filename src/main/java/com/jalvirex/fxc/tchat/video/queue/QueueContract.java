/*
 * Pairs the presenter and view interfaces for the video witness queue screen, so each side is
 * written against the other only through these methods.
 */
package com.jalvirex.fxc.tchat.video.queue;

import com.jalvirex.fxc.tchat.BasePresenter;
import com.jalvirex.fxc.tchat.BaseView;
import com.jalvirex.fxc.tchat.data.UserBean;

import org.json.JSONObject;

/**
 * 见证请求
 */

public interface QueueContract {

    /**
     * Adds queue polling, its cancellation and the video server connect, login and room entry
     * steps to the start and stop lifecycle.
     */
    interface Presenter extends BasePresenter {

        void cancelRequest();

        /**
         * 连接视频服务器
         *
         * @param videoIp   视频服务器ip
         * @param videoPort 视频服务器端口
         */
        void connect(String videoIp, int videoPort);

        void enterRoom(int roomId, String pass);

        void login(String account, String pwd);

        void startQueue();

        void stopQueue();

    }

    /**
     * Receives connection, login, room, queue and timeout results as callbacks, and gets its
     * presenter through setPresenter.
     */
    interface View extends BaseView<QueueContract.Presenter> {

        void connectSuccess();

        void enterRoomFailure();

        void enterRoomSuccess(UserBean bean);


        void loginFailure();

        void loginSuccess();

        void onWaitingTimeout();

        /**
         * 客户先于坐席进入房间，等待坐席
         */
        void onWaitingSeat();

        void refreshQueueView(JSONObject dataObj);

        /**
         * 通知客户重新登录系统
         */
        void showLogoutDialog();

        void toastErrorMsg(String errorInfo, boolean finish);

    }

}
