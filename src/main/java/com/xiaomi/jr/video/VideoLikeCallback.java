/*
 * Handles the server's answer to a like or unlike request for the fragment's current video. On a
 * successful response it flips the fragment's liked flag and moves likesNumber by one. It then
 * records the new flag in the fragment's data store under the video id and refreshes the likes
 * display. An unsuccessful response shows a toast, and a transport failure is only logged.
 */
package com.xiaomi.jr.video;

import android.widget.Toast;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.http.response.ApiResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class VideoLikeCallback implements Callback<ApiResponse<Void>> {

    final VideoFragment fragment;

    VideoLikeCallback(VideoFragment fragment) {
        this.fragment = fragment;
    }

    // The body that LogCallClosure runs for the failure log.
    static void logError(VideoLikeCallback callback, String message, Throwable t, String[] options,
            org.aspectj.lang.JoinPoint joinPoint) {
        MifiLog.v(message, t, options);
    }

    @Override
    public void onFailure(Call<ApiResponse<Void>> call, Throwable t) {
        MifiLog.v("videoLike", t);
    }

    @Override
    public void onResponse(Call<ApiResponse<Void>> call, Response<ApiResponse<Void>> response) {
        if (response.isSuccessful()) {
            // The count is adjusted from the state before the flip. For example, 10 likes while
            // liked gives 9 and not liked.
            if (fragment.liked) {
                fragment.videoInfo.likesNumber--;
            } else {
                fragment.videoInfo.likesNumber++;
            }
            fragment.liked = !fragment.liked;
            // This updates only the data store's in-memory map. It reaches the file only when the
            // store is saved.
            fragment.dataStore.putBoolean(fragment.videoInfo.videoId, fragment.liked);
            fragment.refreshLikes(true);
        } else {
            // Any non-2xx response shows the video_play_error string and leaves the like state
            // unchanged.
            Utils.showToast(fragment.getActivity(), R.string.video_play_error, Toast.LENGTH_SHORT);
        }
    }
}
