/*
 * Implements WebDelegate on top of a WebFragment. Layout and visibility act on the fragment's
 * parent container, while load and reload are passed to the fragment. On the first loadUrl, the
 * fragment view's children are moved into a ClipBitmapFrameLayout, which takes the fragment view's
 * place in the container. Only after that can setClipRect apply a shape-bitmap clip. Hide and show
 * pair each visibility change with doPause or doResume.
 */
package com.xiaomi.jr.web.delegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.jr.clip.ClipBitmap;
import com.xiaomi.jr.clip.ClipBitmapFrameLayout;
import com.xiaomi.jr.clip.ClipConfig;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.web.WebFragment;

public class FragmentWebDelegate implements WebDelegate {
    /**
     * Null until wrapInClipLayout runs; setClipRect does nothing while it is null.
     */
    private WebFragment mFragment;
    private ClipBitmapFrameLayout mClipBitmapFrameLayout;
    /**
     * Parent of the fragment view, captured once in the constructor and kept after the fragment
     * view is removed from it.
     */
    private ViewGroup mContainer;

    public FragmentWebDelegate(@NonNull WebFragment fragment) {
        mFragment = fragment;
        // Requires the fragment view to exist already; otherwise getView() returns null and this
        // line throws.
        mContainer = (ViewGroup) mFragment.getView().getParent();
    }

    private void wrapInClipLayout() {
        ViewGroup fragmentView = (ViewGroup) mFragment.getView();
        // On the first call the layout is null, so indexOfChild returns -1 and wrapping happens.
        // After that the layout is a child of the container, and later calls do nothing.
        if (fragmentView != null && mContainer != null
                && mContainer.indexOfChild(mClipBitmapFrameLayout) == -1) {
            // set transparent background to get hole effect
            fragmentView.setBackgroundColor(Color.TRANSPARENT);
            FragmentActivity activity = mFragment.getActivity();
            mClipBitmapFrameLayout = new ClipBitmapFrameLayout(activity);

            // Always takes index 0, because each removal shifts the remaining children down; this
            // keeps their original order.
            while (fragmentView.getChildCount() > 0) {
                View childView = fragmentView.getChildAt(0);
                fragmentView.removeView(childView);
                mClipBitmapFrameLayout.addView(childView, childView.getLayoutParams());
            }

            mContainer.removeView(fragmentView);
            // The wrapper reuses the fragment view's layout params and is added at the end of the
            // container's child list.
            mContainer.addView(mClipBitmapFrameLayout, fragmentView.getLayoutParams());
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Applies the params to the container, not to the fragment view or the clip layout.
        mContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void hide() {
        // The state check stops repeated hide calls from calling doPause more than once.
        if (mContainer.getVisibility() != View.INVISIBLE) {
            mContainer.setVisibility(View.INVISIBLE);
            mFragment.doPause();
        }
    }

    @Override
    public void loadUrl(String url) {
        mFragment.loadUrl(url);

        // Wrapping comes after the load, so any setClipRect made before the first loadUrl is
        // ignored.
        wrapInClipLayout();
        mContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void reload() {
        mFragment.reload();
    }

    @Override
    public void show() {
        if (mContainer.getVisibility() != View.VISIBLE) {
            mContainer.setVisibility(View.VISIBLE);
            // Requests layout through ThreadUtils.post instead of calling it directly, then
            // resumes the fragment.
            ThreadUtils.post(mContainer::requestLayout);
            mFragment.doResume();
        }
    }

    @Override
    public void setClipRect(float xRatio, float yRatio, float widthRatio, float heightRatio) {
        if (mClipBitmapFrameLayout == null) {
            return;
        }

        ClipConfig clipConfig = null;
        // A zero width or height leaves clipConfig null, which clears any clip set before.
        if (widthRatio != 0 && heightRatio != 0) {
            Context context = mFragment.getContext().getApplicationContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // Arguments are multiplied by screen density, so they act as dp values converted to
            // pixels.
            Bitmap clipImageBitmap = createShapeBitmap(context, density * widthRatio);
            // The bitmap height is already in pixels, so it is subtracted after y is scaled by
            // density; e.g. density 2, y 100 and height 50 give a top of 150.
            RectF shapeRectF = new RectF(density * xRatio,
                    density * yRatio - clipImageBitmap.getHeight(),
                    density * (xRatio + widthRatio),
                    density * yRatio);
            ClipBitmap clipBitmap = new ClipBitmap(clipImageBitmap, shapeRectF);
            clipConfig = new ClipConfig.Builder()
                    .setClipBitmap(clipBitmap)
                    .build();
        }

        mClipBitmapFrameLayout.setClipConfig(clipConfig);
    }

    private Bitmap createShapeBitmap(Context context, float scale) {
        Bitmap shapeBitmap = BitmapFactory.decodeResource(
                context.getResources(), R.drawable.icon_shape);
        if (shapeBitmap != null) {
            // The factor is the target pixel width over the source width. For example, density 3
            // and width 120 give 360 px; a 180 px source scales by 2 on both axes, which keeps the
            // aspect ratio.
            float mScaleSize = scale / shapeBitmap.getWidth();
            Matrix matrix = new Matrix();
            matrix.postScale(mScaleSize, mScaleSize);
            shapeBitmap = Bitmap.createBitmap(shapeBitmap, 0, 0, shapeBitmap.getWidth(),
                    shapeBitmap.getHeight(), matrix, false);
        }
        // Returns null when the resource cannot be decoded.
        return shapeBitmap;
    }
}
