/*
 * Defines both sides of paged loading. PagingControl lets a screen ask for more, restart from the
 * first page, advance the page and test for page one. PagingCallback supplies the request params
 * and receives the start, error, success and finish events.
 */
package com.norlatix.wallet.paging;

import com.norlatix.common.data.Params;

public class PagingContract {
    public interface PagingControl {
        void loadMore();

        void refresh();

        void incrementPage();

        boolean isFirstPage();
    }

    public interface PagingCallback<TaskResult> {
        Params getParams();

        void onStart();

        void onError(int code, String message);

        void onSuccess(TaskResult result);

        void onFinish();
    }
}
