/*
 * Shows one video page in a pager: it fetches a playable URL for the video, plays it through a
 * caching proxy in a TextureVideoView, and keeps the cover, loading spinner, controls, like and
 * share UI in step with playback. Lifecycle callbacks, network broadcasts and page changes all
 * funnel into startPlayback, playVideo, pauseVideo and playOrShowError, which read the shared
 * flags canPlay and videoInvalid to decide what to do. canPlay must be true before playVideo or
 * pauseVideo act, and onPause clears both flags so the next onResume starts over with a new URL
 * fetch. The liked state comes from the activity's VideoDataStore, either at view creation or
 * through onFinish once the store loads.
 */
package com.xiaomi.jr.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ImageUrlBuilder;
import com.xiaomi.jr.common.utils.NetworkUtils;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.common.utils.Utils;
import com.xiaomi.jr.feature.share.ShareController;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.NetworkStatusReceiver;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.scaffold.helpers.UrlConstants;
import com.xiaomi.jr.video.api.VideoInfoApi;
import com.xiaomi.jr.video.api.VideoLikeApi;
import com.xiaomi.jr.video.api.VideoResult;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public class VideoFragment extends Fragment implements VideoDataStore.OnFinishListener {
    public static final String EXTRA_VIDEO_INFO = "com.xiaomi.jr.video_info";
    public static final String EXTRA_VIDEO_POS = "com.xiaomi.jr.video_pos";
    // Controls hide 3000 ms after scheduleHideControls; a new schedule or showControls first
    // cancels any pending hide.
    private static final long HIDE_CONTROLS_DELAY = 3000;
    // One 0 to 719 degree spin of the loading image takes 1600 ms and repeats until cancelled.
    private static final long LOADING_ROTATION_DURATION = 1600;
    // Static, so the measured sizes are computed once and shared by every VideoFragment instance;
    // a value of 0 or less means not yet measured.
    private static int tagWidth;
    private static int screenWidth;
    private static int screenHeight;
    private ScreenBroadcastReceiver screenReceiver;
    private TextureVideoView videoView;
    private PlayControllerView controllerView;
    private View loadingView;
    private ObjectAnimator loadingAnimator;
    private ImageView loadingImage;
    private ImageView resumeButton;
    private ImageView invalidVideoImage;
    private ImageView coverImage;
    private ImageView tagImage;
    private TextView titleText;
    private TextView subtitleText;
    private LikeButton likeButton;
    private TextView likeCountText;
    private ImageView shareButton;
    // Unparcelled from the arguments in onCreate and dereferenced throughout without null checks.
    VideoInfo videoInfo;
    private int position;
    private HttpProxyCacheServer proxyCacheServer;
    private Handler handler;
    // Taken from a hosting VideoActivity in onViewCreated and dereferenced there without a check,
    // so the host must be a VideoActivity.
    VideoDataStore dataStore;
    private RelativeLayout rootView;
    // 已拖动过进度
    private boolean seekCompleted = false;
    // 可以播放
    private boolean canPlay = false;
    // 是否已like
    boolean liked = false;
    // Set when the URL fetch fails or returns no URL; it blocks play and pause, turns taps on the
    // video into tracking only, and is cleared in onPause.
    private boolean videoInvalid = false;
    // While the user drags, the pending auto-hide is cancelled; on release playback resumes and
    // seekCompleted lets the next tap pause even when the reported position is still 0.
    private PlayControllerView.OnSeekListener seekListener = new PlayControllerView.OnSeekListener() {

        @Override
        public void onSeekEnd() {
            playVideo();
            seekCompleted = true;
        }

        @Override
        public void onSeekStart() {
            handler.removeCallbacks(hideControlsRunnable);
        }
    };

    // Ignored unless the fragment is resumed; the work is posted to the fragment's handler, with
    // reconnection going to resumePlayback and loss to the network error state.
    private NetworkStatusReceiver.NetworkChangeListener networkListener = new NetworkStatusReceiver.NetworkChangeListener() {
        @Override
        public void onNetworkChanged(Context context, NetworkInfo networkInfo) {
            if (!isResumed()) {
                return;
            }

            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                handler.post(() -> resumePlayback());
            } else {
                handler.post(() -> onNetworkLost());
            }
        }
    };

    // A tap pauses only a playing, valid video that has advanced past position 0 or been seeked;
    // resuming goes through resumeButton instead.
    private View.OnClickListener videoClickListener = view -> {
        if (videoInvalid) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }

        MifiLog.d("will pause call from showListener position=" + videoView.getCurrentPosition());
        if (videoView.isPlaying() && (videoView.getCurrentPosition() > 0 || seekCompleted)) {
            MifiLog.d("pause call from showListener");
            pauseVideo(false);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    };

    private Runnable hideControlsRunnable = () -> hideControls();

    // Returns early when not resumed or detached. A liked video with 0 likes is raised to 1 in
    // videoInfo so the shown count agrees with the liked state.
    void refreshLikes(boolean animation) {
        if (!isResumed() || isDetached()) {
            return;
        }

        if (animation) {
            likeButton.setLikedWithAnimation(liked);
        } else {
            likeButton.setLiked(liked);
        }

        long likeNumber = videoInfo.likesNumber;
        if (liked && 0 == likeNumber) {
            likeNumber = 1L;
            videoInfo.likesNumber = likeNumber;
        }

        // Simplified Chinese locales abbreviate in units of 10000, all others in units of 1000.
        Locale locale = getResources().getConfiguration().locale;
        if (isChineseLocale(locale)) {
            updateLikeCount(locale, likeNumber, 10000);
        } else {
            updateLikeCount(locale, likeNumber, 1000);
        }
    }

    // Example with base 1000: 1234 gives 1234 / 1000 = 1.234, formatted as "1.2" inside
    // format_like_number, while 999 shows as plain "999"; with base 10000, 15000 shows "1.5".
    private void updateLikeCount(Locale locale, long like, long base) {
        if (like >= base) {
            likeCountText.setText(getString(R.string.format_like_number,
                String.format(locale, "%.1f", like * 1.0f / base)));
        } else {
            likeCountText.setText(String.valueOf(like));
        }
    }

    // Both country and language must match SIMPLIFIED_CHINESE, so a zh-TW locale or a bare zh
    // locale with no country does not count.
    private static boolean isChineseLocale(Locale locale) {
        Locale chineseLocale = Locale.SIMPLIFIED_CHINESE;
        return TextUtils.equals(chineseLocale.getCountry(), locale.getCountry()) &&
                TextUtils.equals(chineseLocale.getLanguage(), locale.getLanguage());
    }

    private void hideControls() {
        controllerView.setVisibility(View.GONE);
        tagImage.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
    }

    // Removing first leaves at most one pending hide, so repeated calls restart the 3 s timer
    // instead of stacking hides.
    private void scheduleHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, HIDE_CONTROLS_DELAY);
    }

    private void showControls() {
        handler.removeCallbacks(hideControlsRunnable);
        controllerView.setVisibility(View.VISIBLE);
        tagImage.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
    }

    // Fresh start of playback: nothing happens if the video is already known invalid or already
    // playable. With no network it shows the network error and stops; on a non-Wi-Fi connection it
    // only warns with a toast. canPlay is set only when a context exists, but the URL is fetched
    // either way.
    private void startPlayback() {
        if (videoInvalid) {
            return;
        }
        if (canPlay) {
            return;
        }

        Context context = null;
        if (getActivity() != null) {
            context = getActivity().getApplicationContext();
        }

        if (context != null) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                playOrShowError(true);
                return;
            } else if (!NetworkUtils.isWifiConnected(context)) {
                Utils.showToast(context, R.string.mobile_network, Toast.LENGTH_LONG);
            }
            canPlay = true;
        }

        // play=false routes the result through playOrShowError, which sets the proxy path and
        // starts the player and spinner.
        fetchVideoUrl(false);
    }

    // Asks the verify endpoint for a playable URL for videoId. A successful response with a
    // non-empty result stores it in videoInfo.videoUrl; a network failure, HTTP error, null body,
    // null value or empty result marks the video invalid and shows the invalid state through
    // playOrShowError(false).
    private void fetchVideoUrl(boolean play) {
        ClientHolder.getClient().create(VideoInfoApi.class)
                .fetchVideo(UrlConstants.VIDEO_VERIFY_URL, videoInfo.videoId).enqueue(new Callback<ApiResponse<VideoResult>>() {
            @Override
            public void onFailure(Call<ApiResponse<VideoResult>> call, Throwable e) {
                videoInvalid = true;
                playOrShowError(false);
            }

            @Override
            public void onResponse(Call<ApiResponse<VideoResult>> call, Response<ApiResponse<VideoResult>> response) {
                if (response.isSuccessful()) {
                    ApiResponse<VideoResult> body = response.body();
                    if (body != null) {
                        VideoResult videoResult = body.getValue();
                        if (videoResult != null && !TextUtils.isEmpty(videoResult.result)) {
                            videoInvalid = false;
                            videoInfo.videoUrl = videoResult.result;
                            // With play=true the URL is stored but no video path is set, since
                            // playVideo only starts the existing player; the one caller in this
                            // class passes false.
                            if (play) {
                                showControls();
                                playVideo();
                            } else {
                                playOrShowError(false);
                            }
                            return;
                        }
                    }
                }

                videoInvalid = true;
                playOrShowError(false);
            }
        });
    }

    // Used after reconnecting: continues a video that was already set up, or starts from scratch
    // when canPlay is false.
    void resumePlayback() {
        if (canPlay) {
            if (!videoInvalid) {
                playVideo();
            }
        } else {
            startPlayback();
        }
    }

    void onNetworkLost() {
        playOrShowError(true);
    }

    // Registers the screen on/off receiver and the network listener, which onDetach undoes, so the
    // two methods must stay paired. The receiver object is created once and reused on later
    // attaches.
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (screenReceiver == null) {
            screenReceiver = new ScreenBroadcastReceiver(this);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, new IntentFilter(intentFilter));

        NetworkStatusReceiver.addListener(context.getApplicationContext(), networkListener, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            videoInfo = arguments.getParcelable(EXTRA_VIDEO_INFO);
            // Position defaults to -1, which matches no pager index, so onPageChanged would only
            // show the cover for such a page.
            position = arguments.getInt(EXTRA_VIDEO_POS, -1);
        }

        // Bound to the thread running onCreate, the main thread for fragments; set to null in
        // onDestroy.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_video, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The player is released and its listeners detached before the reference is dropped, then
        // rootView's children are removed.
        if (videoView != null) {
            videoView.release();
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView = null;
        }
        handler = null;
        rootView.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops onFinish callbacks for this fragment once its views are gone; the listener was
        // added in onViewCreated only while the store was still loading.
        if (dataStore != null) {
            dataStore.removeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(screenReceiver);
        }
        NetworkStatusReceiver.removeListener(networkListener);
        super.onDetach();
    }

    // Runs when the data store finishes loading; the read and refresh are posted through
    // ThreadUtils, and refreshLikes still returns early if the fragment is no longer resumed.
    @Override
    public void onFinish() {
        ThreadUtils.post(() -> {
            liked = dataStore.getBoolean(videoInfo.videoId, false);
            refreshLikes(false);
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        // ignore=true skips the resumed check in pauseVideo. Clearing canPlay and videoInvalid
        // forces the next onResume through startPlayback, which fetches the URL again.
        coverImage.setVisibility(View.VISIBLE);
        pauseVideo(true);

        canPlay = false;
        videoInvalid = false;
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        // After onPause both flags are cleared, so a resume normally takes the startPlayback
        // branch.
        if (canPlay) {
            if (videoInvalid) {
                Utils.showToast(getActivity(), R.string.video_invalid, Toast.LENGTH_SHORT);
            }
            playVideo();
        } else {
            startPlayback();
        }
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Screen size is measured once per process and kept in static fields for sizing the video
        // and cover.
        if (screenWidth <= 0) {
            Point screenSize = Utils.getRealScreenSize(getActivity().getApplicationContext());
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        }

        loadingView = view.findViewById(R.id.loading_view);
        loadingImage = view.findViewById(R.id.loading);
        // The animator runs linearly and forever, so the spinner turns at a constant rate until
        // the progress callback cancels it.
        loadingAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0, 719);
        loadingAnimator.setDuration(LOADING_ROTATION_DURATION);
        loadingAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        loadingAnimator.setInterpolator(new LinearInterpolator());

        coverImage = view.findViewById(R.id.cover);

        controllerView = view.findViewById(R.id.controller);

        resumeButton = view.findViewById(R.id.resume);
        invalidVideoImage = view.findViewById(R.id.invalid_video);

        tagImage = view.findViewById(R.id.tag);
        titleText = view.findViewById(R.id.title);
        subtitleText = view.findViewById(R.id.subtitle);

        likeButton = view.findViewById(R.id.likeButton);
        // Sends the opposite of the current liked flag to the review endpoint; the response goes
        // to a VideoLikeCallback that holds this fragment.
        likeButton.setOnClickListener(v -> {
            ClientHolder.getClient().create(VideoLikeApi.class)
                    .likeVideo(UrlConstants.VIDEO_REVIEW_URL, videoInfo.videoId, !liked).enqueue(new VideoLikeCallback(VideoFragment.this));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        likeCountText = view.findViewById(R.id.likeCount);
        shareButton = view.findViewById(R.id.share);
        shareButton.setOnClickListener(v -> {
            // Without share data the tap is only tracked and no share sheet opens.
            if (TextUtils.isEmpty(videoInfo.shareData)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            ShareController.showShare(getActivity(), videoInfo.shareData);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        controllerView = view.findViewById(R.id.controller);

        videoView = view.findViewById(R.id.video_view);
        videoView.setOnClickListener(videoClickListener);
        controllerView.setMediaPlayer(videoView);
        controllerView.setOnProgressSeekListener(seekListener);
        // The first progress tick while the player is actually playing marks the start of
        // playback: it stops the spinner, hides the loading view, cover and invalid image, and
        // schedules the controls to hide. The isStarted check makes the spinner teardown happen
        // only once per spinner start.
        controllerView.setOnProgressUpdate(position -> {
            if (videoView.isPlaying()) {
                if (loadingAnimator.isStarted()) {
                    loadingAnimator.cancel();
                    loadingView.setVisibility(View.GONE);
                    scheduleHideControls();
                }

                if (coverImage.getVisibility() != View.GONE) {
                    coverImage.setVisibility(View.GONE);
                }

                if (invalidVideoImage.getVisibility() != View.GONE) {
                    invalidVideoImage.setVisibility(View.GONE);
                }
            }
        });
        // On completion canPlay is cleared so startPlayback runs again, fetching the URL anew and
        // starting the video from the beginning.
        videoView.setOnCompletionListener(mediaPlayer -> {
            canPlay = false;
            startPlayback();
        });
        // Any non-zero error code shows a toast, the spinner and the cover, pauses, and returns
        // true to mark the error handled; a code of 0 returns false.
        videoView.setOnErrorListener((mediaPlayer, what, extra) -> {
            if (what != 0) {
                MifiLog.v("play error=" + what);
                Utils.showToast(getActivity(), R.string.video_play_error, Toast.LENGTH_SHORT);
                loadingView.setVisibility(View.VISIBLE);
                loadingAnimator.start();
                coverImage.setVisibility(View.VISIBLE);
                pauseVideo(false);
                return true;
            }

            return false;
        });
        // Fits the video to the screen width keeping its aspect ratio, then caps the height at the
        // screen height and narrows the width to match. On a 1080x1920 screen a 1920x1080 video
        // becomes 1080x607 (1080 * 1080 / 1920, truncated); a 720x1920 video would need 1080x2880,
        // so it becomes 720x1920. A width of 0 falls back to full width and MATCH_PARENT height.
        videoView.setOnPreparedListener(mediaPlayer -> {
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            layoutParams.width = screenWidth;
            if (mediaPlayer.getVideoWidth() > 0) {
                layoutParams.height = layoutParams.width * mediaPlayer.getVideoHeight() / mediaPlayer.getVideoWidth();
                if (layoutParams.height > screenHeight) {
                    layoutParams.height = screenHeight;
                    layoutParams.width = layoutParams.height * mediaPlayer.getVideoWidth() / mediaPlayer.getVideoHeight();
                }
            } else {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            videoView.requestLayout();
            // Tells the controller whether the proxy cache already holds the whole file for this
            // URL.
            controllerView.setBufferFull(proxyCacheServer.isCached(videoInfo.videoUrl));
        });

        resumeButton.setOnClickListener(v -> {
            playVideo();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        if (tagWidth <= 0) {
            tagWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.tag_width);
        }

        // Only a VideoActivity host supplies the cache proxy and data store; with another host
        // both stay null.
        if (getActivity() instanceof VideoActivity) {
            proxyCacheServer = ((VideoActivity) getActivity()).proxyCacheServer;
            dataStore = ((VideoActivity) getActivity()).dataStore;
        }

        titleText.setText(videoInfo.title);
        subtitleText.setText(videoInfo.subtitle);
        if (TextUtils.isEmpty(videoInfo.cover)) {
            coverImage.setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            String coverUrl = ImageUrlBuilder.resize(videoInfo.cover, screenWidth);
            Glide.with(this).load(coverUrl).into(coverImage);
        }

        String tagUrl = ImageUrlBuilder.resize(videoInfo.tag, tagWidth);
        MifiLog.d("tagUrl=" + tagUrl);
        // The resized URL, not videoInfo.tag itself, decides whether the tag image is shown.
        if (TextUtils.isEmpty(tagUrl)) {
            tagImage.setVisibility(View.GONE);
        } else {
            tagImage.setVisibility(View.VISIBLE);
            Glide.with(this).load(tagUrl).into(tagImage);
        }

        // While the store is still loading, onFinish delivers the liked state later; otherwise it
        // is read and shown now.
        if (!dataStore.isLoaded()) {
            dataStore.addListener(this);
        } else {
            liked = dataStore.getBoolean(videoInfo.videoId, false);
            refreshLikes(false);
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    // End point of the start path, and a no-op unless resumed and attached. With a network error
    // or an invalid video it shows the matching toast, the cover and the invalid image, and hides
    // the loading view and controller; otherwise it points the player at the proxy URL for
    // videoUrl and starts it with the spinner running.
    void playOrShowError(boolean networkError) {
        if (!isResumed() || isDetached()) {
            return;
        }

        refreshLikes(false);
        resumeButton.setVisibility(View.GONE);
        if (videoInvalid || networkError) {
            if (networkError) {
                Utils.showToast(getActivity(), R.string.video_play_error, Toast.LENGTH_SHORT);
            } else {
                Utils.showToast(getActivity(), R.string.video_invalid, Toast.LENGTH_SHORT);
            }

            // Controls are shown, and their auto-hide cancelled, only when nothing is playing; the
            // controller itself is hidden right after in both cases.
            if (!videoView.isPlaying()) {
                showControls();
            }
            coverImage.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            invalidVideoImage.setVisibility(View.VISIBLE);
            controllerView.setVisibility(View.GONE);
            return;
        }

        invalidVideoImage.setVisibility(View.GONE);
        String videoUrl = videoInfo.videoUrl;
        // An empty URL skips setVideoPath, so start() runs on whatever path the player already
        // has.
        if (!TextUtils.isEmpty(videoUrl)) {
            videoView.setVideoPath(proxyCacheServer.getProxyUrl(videoUrl));
        }
        loadingAnimator.start();
        videoView.start();
    }

    // Continues the already-prepared player and never sets a path, so playOrShowError must have
    // run first; when not playable it only shows the cover.
    void playVideo() {
        if (!isResumed()) {
            return;
        }

        if (!videoInvalid && canPlay) {
            videoView.start();
            resumeButton.setVisibility(View.GONE);
            invalidVideoImage.setVisibility(View.GONE);
            controllerView.refreshProgress();
            scheduleHideControls();
        } else {
            coverImage.setVisibility(View.VISIBLE);
        }
    }

    // ignore=true skips the resumed check, as onPause needs. Pausing shows the resume button and
    // the controls with no auto-hide scheduled, so they stay up until playback resumes.
    void pauseVideo(boolean ignore) {
        if (!ignore && !isResumed()) {
            return;
        }

        if (!videoInvalid && canPlay) {
            videoView.pause();
            resumeButton.setVisibility(View.VISIBLE);
            showControls();
        }
    }

    @SensorsDataInstrumented
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    // While the pager scrolls this page pauses; once it settles, the page whose position equals
    // index plays and any other page shows its cover.
    public void onPageChanged(boolean scrolling, int index) {
        if (scrolling) {
            pauseVideo(false);
        } else if (position == index) {
            playVideo();
        } else {
            coverImage.setVisibility(View.VISIBLE);
        }
    }
}
