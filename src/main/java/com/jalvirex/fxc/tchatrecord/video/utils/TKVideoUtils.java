/*
 * Small helpers for video screens. They add a fragment to a container, check for null, read the
 * current user's id and name from TChatSdk, and switch call audio between speaker and earpiece.
 */
package com.jalvirex.fxc.tchatrecord.video.utils;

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
     * The {@code fragment} is added to the container view with id {@code frameId}. The operation is
     * performed by the {@code fragmentManager}.
     */
    public static void addFragmentToActivity (@NonNull FragmentManager fragmentManager,
                                              @NonNull Fragment fragment, int frameId) {
        checkNotNull(fragmentManager);
        checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit() is asynchronous, so the fragment attaches on a later pass of the main loop;
        // like any commit, it throws if the activity has already saved its state.
        transaction.commit();
    }

    /**
     * Returns the reference unchanged so it can be used inline, and throws NullPointerException
     * with no message when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    public static int getUserId() {
        return TChatSdk.getInstance().GetUserStateInt(-1, 1);
    }

    public static String getUserName( int id) {
        return TChatSdk.getInstance().GetUserStateString(id,4);
    }

    public static void setSpeakerphoneOn(Activity context, boolean isOn) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Turning the speaker on changes only the speakerphone flag. Turning it off also routes to
        // the earpiece, points the volume keys at the voice-call stream and sets in-communication
        // mode, and none of that is undone by a later call with true.
        if (isOn){
            audioManager.setSpeakerphoneOn(true);
        }else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            // 控制声音走近耳听筒
            context.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            //音频模式，用于辨别是否通话状态，在一些特殊情况吸顶音频流发生变化时分清流
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }
}
