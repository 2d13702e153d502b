package com.xiaomi.jr.video;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.danikula.videocache.HttpProxyCacheServer;
import com.xiaomi.jr.account.AccountManager2;

import java.util.ArrayList;

/**
 * Plays the videos of a "com.xiaomi.jr.video.play" intent, one VideoFragment a page, starting at
 * the given index. Videos go through the shared caching proxy; likes are kept per user.
 */
public class VideoActivity extends FragmentActivity {
    /**
     * One caching proxy for the process, built on the application context so it holds no activity.
     */
    private static HttpProxyCacheServer sharedProxy;

    HttpProxyCacheServer proxyCacheServer;
    VideoDataStore dataStore;
    ViewPager2 viewPager;

    /**
     * Synchronized so activities created at once share the same proxy.
     */
    static synchronized HttpProxyCacheServer proxy(Context context) {
        if (sharedProxy == null) {
            sharedProxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return sharedProxy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<VideoInfo> videos = getIntent().getParcelableArrayListExtra(VideoExtras.VIDEO_LIST_KEY);
        // Nothing to play, so the activity closes at once.
        if (videos == null || videos.isEmpty()) {
            finish();
            return;
        }
        // The index is clamped into the list: with 3 videos, 7 becomes 2 and -1 becomes 0.
        int index = Math.max(0, Math.min(getIntent().getIntExtra(VideoExtras.VIDEO_INDEX_KEY, 0), videos.size() - 1));
        proxyCacheServer = proxy(this);
        String user = AccountManager2.getUserId();
        // A null user id is replaced, so the store always gets a string.
        dataStore = new VideoDataStore(getApplicationContext(), user != null ? user : "");
        viewPager = new ViewPager2(this);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager.setAdapter(new VideoFragmentAdapter(this, videos));
        setContentView(viewPager);
        // false jumps to the page without a scroll animation.
        viewPager.setCurrentItem(index, false);
    }
}
