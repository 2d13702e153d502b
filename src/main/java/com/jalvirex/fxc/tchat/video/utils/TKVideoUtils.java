/*
 * Static helpers for the video screens: a null check, user lookups through the TChatSdk singleton,
 * splitting a user-id list out of a description string, audio routing, a network check and adding
 * a fragment to a container. None of them keeps state, so they can be called in any order.
 */
package com.jalvirex.fxc.tchat.video.utils;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalvirex.tchat.TChatSdk;

public class TKVideoUtils {
    /**
     * Returns its argument unchanged so the check can be used inline; a null argument throws a
     * NullPointerException with no message.
     */
    public static <T> T checkNotNull(T reference){
        if(reference == null) throw new NullPointerException();
        return reference;
    }
    public static int getUserId(){
        return TChatSdk.getInstance().GetUserStateInt(-1, 1);
    }
    public static String getUserName(int userId){
        return TChatSdk.getInstance().GetUserStateString(userId, 4);
    }
    /**
     * Only the text before the first '|' is kept, and it is then split on '&'; "12&34|x" gives
     * ["12","34"], and an empty string gives one empty element.
     */
    public static String[] parseUserIds(String desc){
        desc = desc.split("\\|")[0];
        return desc.split("&");
    }
    public static void setSpeakerphoneOn(Activity context, boolean on){
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(on){
            am.setSpeakerphoneOn(true);
        }else {
            am.setSpeakerphoneOn(false);
            // Turning the speaker off also routes audio to the earpiece and puts the audio mode in
            // communication mode. Turning it on changes only the speakerphone flag.
            am.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            // Stream 0 is AudioManager.STREAM_VOICE_CALL, so the hardware volume keys adjust call
            // volume while the earpiece is in use.
            context.setVolumeControlStream(0);
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    /**
     * Returns true at the first network reporting CONNECTED; a missing ConnectivityManager or
     * network list gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager netManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(netManager != null) {
            NetworkInfo[] netInfoList = netManager.getAllNetworkInfo();
            if(netInfoList != null) {
                for(int i = 0; i < netInfoList.length; ++i) {
                    if(netInfoList[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
    public static void addFragmentToActivity (@NonNull FragmentManager fragmentManager,
                                              @NonNull Fragment fragment, int frameId) {
        checkNotNull(fragmentManager);
        checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        transaction.commit();
    }


}
