/*
 * Pairs View and Presenter interfaces for the video witness screen. The View holds the callbacks
 * that drive the screen: entering the room and connection or login failures, audio and video
 * readiness, network quality and bitrate, the recording result, and face checks. It also covers
 * speech recognition and synthesis errors, applying for and waiting for a seat, and the
 * question-and-answer sequence. Presenter declares nothing beyond BasePresenter.
 */
package com.jalvirex.fxc.tchatrecord.video.witness;

import android.graphics.Rect;

import com.jalvirex.fxc.tchatrecord.BasePresenter;
import com.jalvirex.fxc.tchatrecord.BaseView;
import com.jalvirex.fxc.tchatrecord.data.ChatBean;

/**
 * 视频见证合同
 */
public interface VideoWitnessCommonContract {

	public interface View extends BaseView<Presenter> {
		void enterRoomSuccess(int room);
		void enterRoomFailure();
		void connectFailure();
		void loginFailure();
		void userVideoReady(int room, int width, int height);
		void userAudioReady(int room);
		void receiverTransbuff(String buffer);
		void onNetQuality(int value);
		void netBitrate(int upStream, int downStream);
		void linkClose(boolean flag);
		void onRecordSuccess(String fxcUrl, String ftpsUrl, int recordId);
		void onRecordError(String message);

		/**
		 * This is the only View method that returns a value: the caller passes a frame width and
		 * height and gets a Rect back.
		 */
		Rect getApertureRect(int width, int height);

		void onFaceChecking(String msg, String faceUrl, String botherMsg);
		void onFaceCheckedFailed(String msg);
		void onFaceCompareNotPass(String msg);
		void onFaceMoreThanOne(String msg);
		void onFaceDetectorNotPass(String msg);
		void onASRError(String msg);
		void onTTSError(String msg);
		void onApplyVideo();
		void onApplySuccess();
		void onApplyError(int reason,String msg);
		void onVideoPrepare(String bussinessCode,boolean needVerify,int timeout);
		void onVideoNextQuestion(int questionIndex,String question);
		void onVideoAnswer(String status,int answerTime);
		void onWaitingSeat(int waitTime);
		void onWaitingTimeout();
		void onVideoStop();

		void onTokenError();


		void updateTextlist(ChatBean new_chat);

		void onVideoQuestionsEnd(String msg);

		/**
		 * questionIndex is a String here and in onAnswerFailed, but an int in onVideoNextQuestion,
		 * so callers must convert between the two.
		 */
		void onAnswerPassed(String msg, String answerMsg, String questionIndex);
		void onAnswerFailed(String msg, String questionIndex);
		void onAnswerNotPassed(String msg);
		void onAnswerTimeout(String msg, int timeout);
		void onAnswerWaiting(int videoIndex, int answerTimeout);
	}
	public interface Presenter extends BasePresenter {
	}
}
