/*
 * Defines the contract between the card list screen and its presenter: the view shows progress,
 * errors and rows, and the presenter can refresh.
 */
package com.norlatix.cardlist.ui2;

import com.norlatix.cardlist.data.CardListItem;
import com.norlatix.common.base.ProgressHandler;
import com.norlatix.common.base.PresentedView;

import java.util.List;

public class CardListContract {
    /**
     * Request codes whose successful results make the presenter reload the list.
     */
    public static final int REQUEST_CODE_BIND_CARD = 101;
    public static final int REQUEST_CODE_ADD_CARD = 102;


    public static final int PROGRESS_LOADING = 1;

    public interface View extends PresentedView, ProgressHandler {

        void showError(int code, String message);

        void showCardList(List<CardListItem> itemList);

    }

    public interface Presenter extends com.norlatix.common.base.Presenter {

        void refresh();

    }

}
