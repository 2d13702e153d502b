/*
 * Feeds a ViewPager2 with one VideoFragment per VideoInfo, passing each its video and page
 * position as arguments. It keeps weak references to the fragments it creates so callers can reach
 * live pages without keeping them alive.
 */
package com.xiaomi.jr.video;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoFragmentAdapter extends FragmentStateAdapter {
    private ArrayList<VideoInfo> videos = new ArrayList<>();
    /**
     * Grows on every createFragment call, including re-creations of the same page, and is emptied
     * only by clearFragmentRefs; entries may hold cleared references.
     */
    private ArrayList<WeakReference<VideoFragment>> fragmentRefs = new ArrayList<>();

    public VideoFragmentAdapter(FragmentActivity activity, ArrayList<VideoInfo> videos) {
        super(activity);
        // Copies the list, so later changes to the caller's list do not change the item count.
        this.videos.addAll(videos);
    }

    public ArrayList<WeakReference<VideoFragment>> getFragmentRefs() {
        return fragmentRefs;
    }

    public void clearFragmentRefs() {
        this.fragmentRefs.clear();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(VideoFragment.EXTRA_VIDEO_INFO, this.videos.get(position));
        bundle.putInt(VideoFragment.EXTRA_VIDEO_POS, position);
        fragment.setArguments(bundle);
        fragmentRefs.add(new WeakReference<>((VideoFragment) fragment));
        return fragment;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }
}
