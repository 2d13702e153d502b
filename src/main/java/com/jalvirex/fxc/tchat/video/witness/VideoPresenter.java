/*
 * Turns TChatSdk events delivered over EventBus into calls on a VideoContract.View, delivered on
 * the main thread. The constructor hands itself to the view, start() must run before any event is
 * delivered, and stop() unregisters. Notify events are split by message code into link loss, user
 * departure, bitrate and first-frame size. Text events become ChatBean entries, and transfer
 * buffers are URL-decoded and passed on as a string.
 */
package com.jalvirex.fxc.tchat.video.witness;

import android.util.Log;

import com.jalvirex.fxc.open.base.IntentTransformer;
import com.jalvirex.fxc.open.base.tools.MyLogger;
import com.jalvirex.fxc.tchat.data.ChatBean;
import com.jalvirex.tchat.event.NotifyEvent;
import com.jalvirex.tchat.event.TextEvent;
import com.jalvirex.tchat.event.TransBufferEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频回调逻辑实现
 */
public class VideoPresenter implements VideoContract.Presenter {
    private IntentTransformer transformer;
    private VideoContract.View videoView;

    public VideoPresenter(VideoContract.View videoView, IntentTransformer transformer) {
        this.videoView = videoView;
        this.transformer = transformer;
        this.videoView.setPresenter(this);
    }

    @Override
    public void start() {
        // 注册监听
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        // 解注册
        EventBus.getDefault().unregister(this);
    }


    /** ---------------------- Notify Events ---------------------- */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(NotifyEvent event) {
        MyLogger.e("Video " + event.toString());

        // Message codes with no case here are only logged.
        switch (event.getNotifyMsg()) {

            case 1231://链接状态
                // wparam 105 reports linkClose(false); 106 is only logged, and any other value is
                // ignored.
                if (event.getWparam() == 105) {
                    MyLogger.e("BASE_LINKCLOSE");
                    //如果连接已断开
                    videoView.linkClose(false);
                } else if (event.getWparam() == 106) {
                    MyLogger.e("网络切换");
                }
                break;
            case 1229://用户离开房间的消息
                // Only lparam 0 counts; the user id in wparam is logged, and the view gets
                // linkClose(true).
                if (event.getLparam() == 0) {
                    MyLogger.e("用户id为" + event.getWparam() + " 离开房间");
                    videoView.linkClose(true);
                }
                break;
            case 1237://传输率
                Log.d("tchat", "net bitrate[" + event.getWparam() + "][" + event.getLparam() + "]");
                videoView.netBitrate(event.getWparam(), event.getLparam());
                break;
            case 1241://视频数据第一帧已经到达,第一帧的数据宽为高16位; 高为低16位
                // Unpacks lparam, e.g. 0x028001E0 gives width 0x0280 = 640 and height 0x01E0 =
                // 480.
                int width = (event.getLparam() & 0xFFFF0000) >> 16;
                int height = event.getLparam() & 0xFFFF;
                Log.d("tchat", "user video ready userId: " + event.getWparam() + ", width:"+ width +", height:" + height);
                //视频数据第一帧已经到达
                videoView.userVideoReady(event.getWparam(),width,height);
                break;
        }
    }

    /**
     * Sticky, so the last TextEvent posted as sticky before register() is also delivered on
     * registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onTextEvent(TextEvent event) {
        videoView.updateTextlist(new ChatBean(
                event.getFrom_userid(),
                event.getTo_userid(),
                event.isSecret(),
                event.getMessage()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransBufferEvent(TransBufferEvent msg) {

        MyLogger.e("asos", "onTransBufferEvent " + msg.toString());

        // Bytes are decoded with the platform default charset, then URL-decoded as UTF-8; on a
        // malformed escape the undecoded string is passed on instead.
        String json = new String(msg.getBuf());
        try {
            json = URLDecoder.decode(json, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        MyLogger.e("asos", "msg == " + json);
        videoView.receiverTransbuff(json);
    }
}
