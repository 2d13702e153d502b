package com.xiaomi.passport.ui.internal;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class LayoutWrapperActivity extends FragmentActivity {
    private RelativeLayout header;
    private FrameLayout headerStart;
    private FrameLayout headerEnd;
    private LinearLayout page;
    protected FrameLayout content;
    private View headerStartView;
    private View headerEndView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        header = new RelativeLayout(this);
        headerStart = new FrameLayout(this);
        headerEnd = new FrameLayout(this);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        startParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        header.addView(headerStart, startParams);
        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        header.addView(headerEnd, endParams);
        page.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        content = new FrameLayout(this);
        content.setId(android.R.id.custom);
        page.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    public View getHeaderStartView() {
        return headerStartView;
    }

    public void setHeaderStartView(View view) {
        headerStartView = view;
        headerStart.removeAllViews();
        if (view != null) {
            headerStart.addView(view);
        }
    }

    public View getHeaderEndView() {
        return headerEndView;
    }

    public void setHeaderEndView(View view) {
        headerEndView = view;
        headerEnd.removeAllViews();
        if (view != null) {
            headerEnd.addView(view);
        }
    }

    public void setPageBackupGround(int resId) {
        page.setBackgroundResource(resId);
    }

    public void setPageHeight(int height, int gravity) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) page.getLayoutParams();
        params.height = height;
        params.gravity = gravity;
        page.setLayoutParams(params);
    }
}
