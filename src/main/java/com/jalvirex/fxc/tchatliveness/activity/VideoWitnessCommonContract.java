/*
 * Declares both sides of the video witness MVP pair together. View extends BaseView typed with
 * this contract's Presenter, so setPresenter accepts only that presenter. The remaining View
 * methods are notifications pushed to the view: server and room results, peer media and bitrate,
 * text and pass-through messages, seat waiting, face checks, recording, speech errors and
 * question-and-answer progress. Presenter adds nothing to BasePresenter, so its whole lifecycle is
 * start and stop.
 */
package com.jalvirex.fxc.tchatliveness.activity;

import android.graphics.Rect;

import com.jalvirex.fxc.tchatliveness.BasePresenter;
import com.jalvirex.fxc.tchatliveness.BaseView;
import com.jalvirex.fxc.tchatliveness.data.ChatBean;

/**
 * 视频验证处理MVP Contract
 */
public interface VideoWitnessCommonContract {

    interface View extends BaseView<VideoWitnessCommonContract.Presenter> {
        /**
         * 视频服务器登录失败
         */
        void loginFailure();

        /**
         * 进入子房间失败
         */
        void enterRoomFailure();

        /***
         * 视频链接失败
         */
        void connectFailure();

        /***
         * 绑定座席的userId
         * @param userId 用户ID
         */
        void enterRoomSuccess(int userId);

        void userVideoReady(int userId, int width, int height);

        void userAudioReady(int userId);

        void netBitrate(int send, int receive);

        /***
         *视频连接断开
         * @param signal 标记客户端网络/座席网络
         */
        void linkClose(boolean signal);

        void updateTextlist(ChatBean chatBean);

        void receiverTransbuff(String str);

        /**
         * The only View member that returns a value; it maps a width and a height to a Rect.
         */
        Rect getApertureRect(int width, int height);

        void onNetQuality(int quality);

        //等待申请视频验证
        void onWaitingSeat(int time);

        void onWaitingTimeout();

        //视频验证
        void onFaceMoreThanOne(String tips);

        void onFaceDetectorNotPass(String tips);

        void onFaceCheckedFailed(String msg);

        /***
         * 更新视频动作播放状态
         * @param upfile 视频引用地址
         * @param actionTip 动作提示
         * @param statusCode 状态码
         */
        void onFaceChecking(String upfile, String actionTip, String statusCode);

        void onRecordSuccess(String objectKey, String endTmstamp, int recordId);

        void onRecordError(String msg);

        void onTTSError(String error);

        void onASRError(String error);

        /***
         * 问题答案正确
         * @param question 问题
         * @param feedbackText 正确问题回复语
         */
        void onAnswerPassed(String question, String feedbackText);

        void onAnswerFailed(String msg, String reply);

        void onAnswerTimeout(String replyWords, int failTimes);

        void onVideoPrepare(String prepareWords, boolean isDefault);

        /**
         * 下一道语音问题
         */
        void onVideoNextQuestion(String qid);

        void onVideoQuestionsEnd(String questionWord);

        void onApplyError(int statusCode, String msg);

        void onApplySuccess();

        /***
         * 申请视频验证
         */
        void onApplyVideo();

        void onVideoAnswer(String voice, int voiceOnly);

        void onTokenError();
    }

    interface Presenter extends BasePresenter {

    }
}
