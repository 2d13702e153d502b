/*
 * Handles the hybrid "Video" call "play", which receives a list of videos and a starting position
 * from the page. It opens the app's own video player through an intent. It returns an empty
 * response as soon as the activity is started.
 */
package com.xiaomi.jr.feature.video;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.video.VideoInfo;

import java.util.ArrayList;

@HybridFeature2(value = "Video")
public class Video extends HybridPlugin {

    /**
     * Gson fills this from the request's "index" and "data" keys; index is passed on unchanged,
     * with no check against the size of data.
     */
    private static class VideoPlayRequest {
        @SerializedName("index")
        int index;
        @SerializedName("data")
        ArrayList<VideoInfo> data;
    }

    @HybridMethod(paramClazz = VideoPlayRequest.class)
    public HybridResponse play(HybridRequest<VideoPlayRequest> request) {
        VideoPlayRequest videoPlayRequest = request.getData();

        final Intent intent = new Intent("com.xiaomi.jr.video.play");
        Context context = HybridUtils.getContext(request);
        // Restricting the intent to the host's package means only an activity inside this app can
        // resolve the play action.
        intent.setPackage(context.getPackageName());
        intent.putParcelableArrayListExtra("com.xiaomi.jr.video_list", videoPlayRequest.data);
        intent.putExtra("com.xiaomi.jr.video_index", videoPlayRequest.index);
        // Lets startActivity succeed even when the context is not an Activity, which Android
        // otherwise rejects.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        HybridUtils.getContext(request).startActivity(intent);

        return HybridResponse.EMPTY;
    }
}
