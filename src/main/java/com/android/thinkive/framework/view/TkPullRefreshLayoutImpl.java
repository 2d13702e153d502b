package com.android.thinkive.framework.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.R;
import com.jalvirex.framework.support.pullrefresh.TkPullRefreshLayout;
import com.jalvirex.framework.support.pullrefresh.api.RefreshLayout;
import com.jalvirex.framework.support.pullrefresh.listener.OnRefreshListener;

/**
 * 为网页创建下拉刷新布局，网页放在其中 id 为 ll_web_root 的容器里
 */
public class TkPullRefreshLayoutImpl {
    public interface IRefreshListener {
        void onRefresh();
    }

    public static TkPullRefreshLayout getRefreshLayout(Context context, final IRefreshListener listener) {
        final TkPullRefreshLayout layout = new TkPullRefreshLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout webRoot = new RelativeLayout(context);
        // Callers find the web container by this id.
        webRoot.setId(R.id.ll_web_root);
        layout.addView(webRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With a null listener, the gesture only ends the refresh.
                if (listener != null) listener.onRefresh();
                // The refresh ends as soon as onRefresh returns, so asynchronous work started by
                // the listener does not keep the indicator showing.
                refreshLayout.finishRefresh();
            }
        });
        return layout;
    }
}
