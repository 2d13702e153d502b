/*
 * Static helpers for the video screen: adding a fragment to a container, reading user state from
 * the TChat SDK, and routing call audio between speaker and earpiece.
 */
package com.jalvirex.fxc.tchatliveness.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvirex.tchat.TChatSdk;

public class TKVideoUtils {

    /**
     * Adds without replacing, so two calls for the same frameId leave two fragments in it; commit
     * schedules the transaction rather than running it at once.
     */
    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        checkNotNull(fragmentManager);
        checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }

    /**
     * Returns its argument so it can be used inline; throws a NullPointerException with no message
     * on null.
     */
    public static <T>T checkNotNull(T reference) {
        if(reference==null)
            throw new NullPointerException();
        else{
            return reference;
        }
    }

    /**
     * 获取用户Id
     * @return
     */
    public static int getUserId() {
        return TChatSdk.getInstance().GetUserStateInt(-1 ,1);
    }

    /**
     * 根据Id获取用户昵称
     * @param id
     * @return
     */
    public static String getUserName(int id) {
        return TChatSdk.getInstance().GetUserStateString(id, 4);
    }

    /**
     * 设置扬声器开启状态
     * @param activity
     * @param voiceSwitchStatus
     */
    public static void setSpeakerphoneOn(Activity activity, boolean voiceSwitchStatus) {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Turning the speaker on only flips the speakerphone; the mode and volume stream set by
        // the off branch stay as they were.
        if (voiceSwitchStatus) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);//关闭扬声器
            //把声音设定成Earpiece（听筒）出来，设定为正在通话中
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            // The hardware volume keys then adjust the voice call stream while this activity is in
            // front.
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }
}
