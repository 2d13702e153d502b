/*
 * Base for list screens that load data in pages through a PagingControl supplied by createPager,
 * with this fragment receiving the pager's load start, finish and error callbacks. Scrolling to
 * the end of the list asks the pager for more, and the retry button in the empty view refreshes
 * it. The pager is created lazily, but only by resetPager, reload and isPageEmpty, while the
 * scroll listener, the retry listener, onLoadStart and showError use it directly, so a subclass
 * must call one of those three before loading starts. Visibility changes from setUserVisibleHint
 * become calls to onVisible and onHidden, and to an onFirstVisible hook that runs once.
 */
package com.norlatix.wallet.ui.pub;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.norlatix.common.base.OnScrollEndListener;
import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.util.AppUtils;
import com.norlatix.wallet.paging.PagingContract;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public abstract class PageableFragment<TaskResult> extends BaseFragment
        implements PagingContract.PagingCallback<TaskResult> {

    private String title;
    protected ListView listView;
    protected ViewGroup headerContainer;
    protected ProgressBar appendProgress;
    protected CommonErrorView emptyView;
    private PagingContract.PagingControl pager;
    private boolean viewCreated;
    private boolean userVisible;
    private boolean firstVisibleDone;
    /**
     * Retry calls refresh on the pager, not loadMore.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            pager.refresh();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Called at most once, from the lazy initializers, and must not return null.
     */
    @NonNull
    protected abstract PagingContract.PagingControl createPager();

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        if (title != null) {
            setTitle(title);
        }
        listView.setOnScrollListener(new OnScrollEndListener() {
            @Override
            public void onReachEnd() {
                pager.loadMore();
            }
        });
        // The ListView shows emptyView in its own place while its adapter has no items.
        listView.setEmptyView(emptyView);
    }

    public void onLoadStart() {
        // A load that the pager reports as the first page hides the list and shows progress in the
        // empty view; later pages show the small append progress instead.
        if (pager.isFirstPage()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyView.startProgress();
        } else {
            appendProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.norlatix_record, container, false);
        listView = (ListView) root.findViewById(android.R.id.list);
        headerContainer = (ViewGroup) root.findViewById(R.id.header_container);
        appendProgress = (ProgressBar) root.findViewById(R.id.append_progress);
        emptyView = (CommonErrorView) root.findViewById(R.id.empty);
        viewCreated = true;
        return root;
    }

    public void onLoadFinish() {
        // Both indicators are stopped, whichever one onLoadStart started.
        emptyView.stopProgress();
        appendProgress.setVisibility(View.GONE);
    }

    protected View getHeaderContainer() {
        return headerContainer;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        title = arguments.getString("fragmentTitle");
    }

    protected final boolean isViewCreated() {
        return viewCreated;
    }

    protected void resetPager() {
        if (pager == null) {
            pager = createPager();
        }
        pager.refresh();
    }

    @Override
    public void onError(int errorCode, String errorDesc) {
        showError(errorDesc);
    }

    protected void showError(String errorDesc) {
        // An error on the first page replaces the list with an error view that offers retry; an
        // error on a later page keeps the loaded rows and shows a toast.
        if (pager.isFirstPage()) {
            emptyView.showError(errorDesc, retryListener);
        } else {
            AppUtils.showShortToast(getActivity(), errorDesc);
        }
    }

    protected void showErrorTip(String tip) {
        if (pager.isFirstPage()) {
            emptyView.showMessage(tip);
        } else {
            AppUtils.showShortToast(getActivity(), tip);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored before the callbacks run, so onVisible and onHidden can read isUserVisible.
        this.userVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        } else {
            onHidden();
        }
    }

    protected final boolean isUserVisible() {
        return userVisible;
    }

    protected void onVisible() {
        // Calls onFirstVisible only the first time the fragment becomes visible.
        if (!firstVisibleDone) {
            firstVisibleDone = true;
            onFirstVisible();
        }
    }

    protected void onFirstVisible() {
        // Do nothing.
    }

    protected void onHidden() {
        // Do nothing.
    }

    protected final void reload() {
        if (pager == null) {
            pager = createPager();
        }
        pager.refresh();
    }

    /**
     * Returns the pager's isFirstPage value, creating the pager first if needed.
     */
    protected boolean isPageEmpty() {
        if (pager == null) {
            pager = createPager();
        }
        return pager.isFirstPage();
    }

    protected void addHeaderView(View view) {
        // Views that already have a parent are skipped, because ViewGroup.addView would throw for
        // them; a skipped view also keeps its visibility.
        if (view != null && view.getParent() == null) {
            view.setVisibility(View.VISIBLE);
            headerContainer.addView(view);
        }
    }
}
