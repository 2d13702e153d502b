/*
 * Shows fragment content under a collapsing app bar whose large title fades out as the bar
 * collapses, with a small title that animates in once the large one is fully transparent. onCreate
 * inflates the layout, finds the views and registers an offset listener. Each offset change sets
 * the large title's alpha and passes "alpha is zero" to updateTitleVisibility, which starts
 * showTitle or hideTitle only when that state flips. Both setTitle overloads write the same text
 * to both titles and depend on views found in onCreate. The FragmentHost methods hand their work
 * to BaseFragmentHelper and MiFiAppDelegate.
 */
package com.norlatix.wallet.miui;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.norlatix.common.data.DeviceInfo;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.xiaomi.jr.base.AppHost;
import com.xiaomi.jr.base.BaseFragmentHelper;
import com.xiaomi.jr.base.FragmentHost;
import com.xiaomi.jr.pagereload.reload.PageReloadHandler;
import com.xiaomi.jr.pagereload.reload.PageReloader;
import com.xiaomi.jr.scaffold.app.MiFiAppDelegate;

public class MiuiStyleActivity extends AppCompatActivity implements FragmentHost {

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private View movableContainer;
    private TextView movableTitle;
    private TextView title;
    /**
     * Target state of the small title; updateTitleVisibility sets it as soon as an animation
     * starts, so repeated offset callbacks during that animation do not start another one.
     */
    private boolean titleVisible = false;
    /**
     * Height of the movable container, read lazily in the offset listener; it stays 0 until the
     * view has been measured, so the read is retried on each callback until it is positive.
     */
    private int movableHeight;
    /**
     * One handler per activity, handed out unchanged by getPageReloadHandler.
     */
    private PageReloadHandler pageReloader = new PageReloader();

    /**
     * The title becomes VISIBLE before the fade-in starts so the animation is drawn.
     */
    private void showTitle() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.norlatix_action_bar_title_appear);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the flag again at the end; updateTitleVisibility already set it to true
                // when the fade-in began.
                titleVisible = true;
                title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.setVisibility(View.VISIBLE);
        title.startAnimation(animation);
    }

    /**
     * Unlike showTitle, the title is left visible while it fades out and becomes GONE only when
     * the animation ends.
     */
    private void hideTitle() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.norlatix_action_bar_title_disappear);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titleVisible = false;
                title.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        title.startAnimation(animation);
    }

    /**
     * Called on every offset change; the titleVisible check means ten callbacks in a row with
     * alpha 0 start one fade-in, and a later callback with alpha above 0 starts one fade-out.
     */
    private void updateTitleVisibility(boolean visible) {
        if (visible) {
            if (!titleVisible) {
                showTitle();
                titleVisible = true;
            }
        } else {
            if (titleVisible) {
                hideTitle();
                titleVisible = false;
            }
        }
    }

    @Override
    public AppHost getAppHost() {
        return MiFiAppDelegate.get();
    }

    protected void setAppBarExpanded(boolean expanded) {
        // Passing false applies the change at once, without animating.
        appBarLayout.setExpanded(expanded, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.norlatix_miui_style_layout);

        View collapsingLayout = findViewById(R.id.collapsing_layout);
        // The collapsed bar cannot shrink below the action bar height plus the status bar height,
        // both read as pixel sizes from dimension resources.
        collapsingLayout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.norlatix_action_bar_height)
                + getResources().getDimensionPixelSize(R.dimen.norlatix_status_bar_height));

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        movableContainer = findViewById(R.id.movable_container);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        movableTitle = (TextView) findViewById(R.id.movable_title);
        title = (TextView) findViewById(R.id.title);
        // Hidden at start to match titleVisible being false, so the first offset callback with
        // alpha 0 fades it in.
        title.setVisibility(View.GONE);

        ImageView back = (ImageView) findViewById(R.id.action_back);
        // Back navigation runs first; the click is then reported to the auto-track helper.
        back.setOnClickListener(v -> {
            onBackPressed();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (movableHeight <= 0) {
                    movableHeight = movableContainer.getMeasuredHeight();
                }

                // The offset is 0 when fully expanded and grows negative as the bar collapses; the
                // absolute value is the distance collapsed.
                verticalOffset = Math.abs(verticalOffset);
                float alpha = 0f;
                // Alpha falls linearly over the first half of the container height, using integer
                // division: for movableHeight 200, offset 0 gives 1, offset 40 gives 60/100 = 0.6,
                // and offset 100 or more gives 0. When movableHeight is below 2 the half is 0, the
                // branch is skipped and alpha stays 0, so no division by zero occurs.
                if (verticalOffset < movableHeight / 2) {
                    alpha = (movableHeight / 2 - verticalOffset) * 1.0f / (movableHeight / 2);
                }
                movableTitle.setAlpha(alpha);
                // The small title appears only once the large title is fully transparent.
                updateTitleVisibility(alpha == 0);
            }
        });

        View nestedScrollView = findViewById(R.id.nested_scroll_view);
        // The scroll view is made at least as tall as the screen height reported by DeviceInfo,
        // whatever its content.
        nestedScrollView.setMinimumHeight(DeviceInfo.getScreenInfo().getHeight());
    }

    @Override
    public void setTitle(int titleId) {
        // Keeps the large and small titles in step; the views must already be found, so this works
        // only after onCreate has run.
        title.setText(titleId);
        movableTitle.setText(titleId);
    }

    @Override
    public void setTitle(CharSequence titleText) {
        title.setText(titleText);
        movableTitle.setText(titleText);
    }

    @Override
    public PageReloadHandler getPageReloadHandler() {
        return pageReloader;
    }

    @Override
    public void addFragment(Fragment fragment) {
        BaseFragmentHelper.attachFragmentToHost(this, fragment);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        BaseFragmentHelper.setDisallowIntercept(this, disallow);
    }

    @Override
    public boolean isInterceptEnabled() {
        // Returns whatever BaseFragmentHelper.isHostBusy reports for this activity.
        return BaseFragmentHelper.isHostBusy(this);
    }

    /**
     * 各嵌套滚动及触摸回调直接交给父类处理
     */
    public static class CustomScrollingViewBehavior extends AppBarLayout.ScrollingViewBehavior {
        /**
         * Used when the behavior is created in code.
         */
        public CustomScrollingViewBehavior() {
        }

        /**
         * Needed when the behavior is named in a layout file, since CoordinatorLayout creates
         * XML-declared behaviors through this two-argument constructor.
         */
        public CustomScrollingViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onStartNestedScroll(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type);
        }

        @Override
        public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
            super.onStopNestedScroll(coordinatorLayout, child, target, type);
        }

        @Override
        public boolean onTouchEvent(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull MotionEvent ev) {
            return super.onTouchEvent(parent, child, ev);
        }

        @Override
        public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
        }

        @Override
        public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }

        @Override
        public void onNestedScrollAccepted(@NonNull CoordinatorLayout coordinatorLayout, View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
            super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, axes, type);
        }
    }
}
