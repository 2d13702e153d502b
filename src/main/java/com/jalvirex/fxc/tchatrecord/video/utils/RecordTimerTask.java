/*
 * Counts recording time up to a maximum. A daemon Timer fires every delay ms, and each tick posts
 * to a main-looper Handler that does the counting, so listener callbacks run on the main thread.
 * start() resets the count and calls onCountStart. Each tick then calls onCounting until
 * mTimeCount*delay reaches recordMaxTime, at which point stop() runs and onCountStop fires.
 */
package com.jalvirex.fxc.tchatrecord.video.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

public class RecordTimerTask extends TimerTask {
    private Timer mTimer;
    /**
     * Compared with mTimeCount*delay, so it is in the same unit as delay, milliseconds by default.
     */
    private int recordMaxTime;
    private int mTimeCount;
    private boolean start = false;
    private int delay = 1000;

    private TimerListener listener;

    public RecordTimerTask(int recordMaxTime, TimerListener listener) {
        this.recordMaxTime = recordMaxTime;
        this.listener = listener;
    }

    Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            mTimeCount++;
            //录播的最长时间
            if (mTimeCount * delay < recordMaxTime) {
                listener.onCounting(mTimeCount, getTimeString(mTimeCount));
            } else {
                stop();
                listener.onCountStop();
            }
        }
    };

    @NonNull
    private String getTimeString(int mTimeCount) {
        String timeStr;
        int second;
        // Formats seconds as minutes:seconds; for example 9 gives "00:09" and 75 gives "01:15".
        if (mTimeCount < 60) {
            if (mTimeCount < 10) {
                timeStr = "00:" + "0" + mTimeCount;
            } else {
                timeStr = "00:" + mTimeCount;
            }
        } else {
            second = mTimeCount % 60;
            int min = mTimeCount / 60;
            if (second < 10) {
                timeStr = "0" + min + ":" + "0" + second;
            } else {
                timeStr = "0" + min + ":" + second;
            }
        }
        return timeStr;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Must be called before start(), since the schedule period and the limit check both read it.
     */
    public void setDelay(int delay){
        this.delay = delay;
    }

    public void start(){
        if(!start){
            start = true;
            mTimeCount = 0;
            if(mTimer == null){
                // A TimerTask can be scheduled only once, so each start schedules a fresh task
                // on a new Timer.
                mTimer = new Timer(true);
            }
            listener.onCountStart();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    RecordTimerTask.this.run();
                }
            }, delay, delay);
        }
    }

    public void stop(){
        if(start && mTimer != null){
            start = false;
            // Dropping queued ticks keeps onCounting from firing after stop().
            handler.removeMessages(0);
            mTimer.cancel();
            mTimer = null;
        }
    }

    public interface TimerListener{
        void onCountStart();
        void onCounting(int mCount, String timeStr);
        void onCountStop();
    }
}
