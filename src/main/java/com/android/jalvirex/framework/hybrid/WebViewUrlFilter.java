package com.android.jalvirex.framework.hybrid;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网页地址拦截链：依次询问登记的拦截器，第一个给出本地文件路径的生效
 */
public class WebViewUrlFilter {
    private static final WebViewUrlFilter INSTANCE = new WebViewUrlFilter();
    private final CopyOnWriteArrayList<IFilter> mFilters = new CopyOnWriteArrayList<>();

    public static WebViewUrlFilter getInstance() {
        return INSTANCE;
    }

    public void addFilter(IFilter filter) {
        // A duplicate filter, judged by equals, is ignored. Filters run in the order they were
        // added.
        if (filter != null && !mFilters.contains(filter)) mFilters.add(filter);
    }

    public void removeFilter(IFilter filter) {
        mFilters.remove(filter);
    }

    /** 本地文件路径，没有拦截器处理时为 null */
    public String filter(@NonNull String url) {
        // Iteration reads a snapshot, so filters added or removed during a call don't disturb it.
        for (IFilter f : mFilters) {
            String path = f.filter(url);
            // An empty path counts as no answer, and the next filter is asked.
            if (!TextUtils.isEmpty(path)) return path;
        }
        return null;
    }
}
