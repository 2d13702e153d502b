/*
 * Decides where the user lands for transit cards. On first creation it shows a progress dialog and
 * asks TransCardInfoManager to fetch fresh card data through RxUtils. Success and failure both
 * lead to routeByCardInfo, which reads whatever card quantity the manager holds at that point.
 * With no cards it opens the introduction page of the target package if that intent resolves, and
 * the card list otherwise; with cards it opens the card list. The started activity's result is
 * passed back as this fragment's result, and the fragment then finishes.
 */
package com.norlatix.tsm;

import android.content.Intent;
import android.os.Bundle;

import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.PackageUtils;
import com.norlatix.common.util.WalletLogger;

/**
 * Fragment to route user to introduction page or open card list page.
 */
public class TrafficEntryFragment extends BasePaymentFragment {
    private static final String TAG = "TrafficEntryFragment";

    private static final String TSM_PACKAGE = "com.miui.dalmedor";
    private static final String ACTION_ENTER_DALMEDOR = "com.miui.dalmedor.action.ENTER_DALMEDOR";
    private static final String EXTRA_CARD_GROUP_TYPE = "card_group_type";
    private static final int CARD_GROUP_TYPE_TRANCARD = 1;
    private static final String ACTION_INTRODUCTION = "com.miui.dalmedor.action.INTRODUCTION";
    private static final int REQUEST_CODE_ENTER = 1001;
    private static final int REQUEST_CODE_INTRODUCTION = 1001;

    private void routeByCardInfo() {
        // The load callback can arrive after the fragment has been detached; returning early keeps
        // getActivity and startActivityForResult from running on a detached fragment.
        if (!isAdded()) {
            WalletLogger.debug(TAG, "illegal state, do nothing");
            return;
        }
        dismissProgressDialog();
        TransCardInfoManager transCardInfo = TransCardInfoManager.getInstance();
        // A quantity of zero or less counts as having no cards, including the default 0 when
        // nothing was loaded.
        if (transCardInfo.getCardQuantity() <= 0) {
            Intent intent = new Intent(ACTION_INTRODUCTION);
            intent.setPackage(TSM_PACKAGE);
            // Falls back to the card list when no activity in the target package handles the
            // introduction action.
            if (PackageUtils.canResolveIntent(getActivity(), intent)) {
                startActivityForResult(intent, REQUEST_CODE_INTRODUCTION);
                WalletLogger.debug(TAG, "entry tsm introduction page");
            } else {
                enterTrafficCardList(transCardInfo);
                WalletLogger.debug(TAG, "entry wallet introduction page");
            }
        } else {
            enterTrafficCardList(transCardInfo);
        }
    }

    private void loadCardInfo() {
        showProgressDialog(R.string.norlatix_loading);
        RxUtils.subscribeWithCallbacks(emitter -> {
            try {
                TransCardInfoManager.getInstance().fetchFromProvider();
                emitter.onNext(null);
                emitter.onCompleted();
            } catch (Exception e) {
                emitter.onError(e);
            }
        }, voidResult -> {
            WalletLogger.debug(TAG, "get card info success");
            routeByCardInfo();
        }, e -> {
            WalletLogger.debug(TAG, "get card info failed");
            // On failure the fragment still routes, using the values the manager already held.
            routeByCardInfo();
        });
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // Skipped when the fragment is restored from saved state, so a recreated fragment does not
        // fetch again or launch a second page.
        if (savedInstanceState == null) {
            loadCardInfo();
        }
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        WalletLogger.debug(TAG, "activity result, result: " + resultCode + ", data is null: " +
                (data == null) + ", request: " + requestCode);
        // Every request code is handled the same way: the result code and the extras of data (or
        // null) are forwarded, and the fragment finishes.
        setResult(resultCode, data == null ? null : data.getExtras());
        finish();
    }

    private void enterTrafficCardList(TransCardInfoManager transCardInfo) {
        Intent intent = new Intent(ACTION_ENTER_DALMEDOR);
        intent.setPackage(TSM_PACKAGE);
        intent.putExtra(EXTRA_CARD_GROUP_TYPE, CARD_GROUP_TYPE_TRANCARD);
        // The fragment arguments are copied in first, so the two card keys written afterwards
        // override any arguments with the same names.
        Bundle transCardInfoBundle = new Bundle();
        Bundle arguments = getArguments();
        if (arguments != null) {
            transCardInfoBundle.putAll(arguments);
        }
        transCardInfoBundle.putInt("key_card_quantity", transCardInfo.getCardQuantity());
        transCardInfoBundle.putString("key_default_card_type", transCardInfo.getDefaultCardType());
        intent.putExtras(transCardInfoBundle);
        startActivityForResult(intent, REQUEST_CODE_ENTER);
        WalletLogger.debug(TAG, "entry traffic card list page");
    }
}
