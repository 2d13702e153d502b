/*
 * Shows the user's recent transfer recipients and lets them transfer to one, start a transfer to a
 * new recipient, or open trade records and the FAQ from an overflow menu. The recipient list comes
 * from the arguments (handleArguments) when present, otherwise from TransferApi.queryRecentUsers
 * through loadRecentUsers, and refreshUserList chooses between the two. latestTransferTime,
 * userName and selfPhotoUrl are shared state: arguments or the last successful load set them, a
 * recipient tap hands them to TransferAmountFragment, and opening trade records saves
 * latestTransferTime as the last browse time, which updateBubble compares against. When a child
 * flow started with REQUEST_CODE returns RESULT_OK, the success is passed up and the list reloads.
 */
package com.norlatix.transfer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.component.MenuPopup;
import com.norlatix.common.data.DataAdapter;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.http.ApiCallback;
import com.norlatix.common.http.ServiceCache;
import com.norlatix.common.task.RxUtils;
import com.norlatix.common.ui.adapter.MenuListAdapter;
import com.norlatix.common.ui.item.CommonMenuListItem;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.ui.pub.CommonPadActivity;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.transfer.R;
import com.norlatix.transfer.TransferPreferences;
import com.norlatix.transfer.api.TransferApi;
import com.norlatix.transfer.model.TransferRecentUserList;
import com.norlatix.transfer.model.TransferUser;
import com.norlatix.transfer.ui.item.TransferUserListItem;
import com.norlatix.wallet.api.DialogInfo;
import com.norlatix.wallet.api.ProcessDialogUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 转账最近联系人
 */
public class TransferRecentUserFragment extends BasePaymentFragment {

    private static final String TAG = "TransferRecentUserFragm";

    /**
     * Shared by both child screens, TransferUserVerifyFragment and TransferAmountFragment, so
     * doFragmentResult treats a success from either one the same way.
     */
    private static final int REQUEST_CODE = 0x01;

    /**
     * This key and FAQ_KEY go into each menu row's subtitle in initMoreMenu; menuItemClickListener
     * matches on the subtitle to tell which row was tapped.
     */
    private static final String TRANSFER_RECORD_KEY = "transferRecord";

    private static final String FAQ_KEY = "transferFaq";

    private static final String FAQ_URL
            = "https://app.wallet.example?id=norlatix.faq.transfer&hybrid_up_mode=back";

    private View transferToNewButton;

    private ListView userListView;

    private CommonErrorView errorView;

    /**
     * A null value means no list is held yet, and refreshUserList will fetch one from the server
     * instead of showing it.
     */
    private ArrayList<TransferUser> recentUsers;

    private RecentUserAdapter adapter;

    private MenuPopup moreMenu;

    /**
     * Compared against the stored last browse time to decide the bubble, and saved as that browse
     * time when trade records are opened; 0 when neither the arguments nor the server supplied it.
     */
    private long latestTransferTime;
    private String selfPhotoUrl;
    private String userName;
    private MenuListAdapter menuAdapter;

    /**
     * Given to errorView.showError. If recentUsers is still null this triggers a new fetch; if a
     * list is already held (for example a reload after a finished transfer failed), it shows the
     * held list again without fetching.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            refreshUserList();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The flag tells the verify screen it was opened from this list; its result comes back to
     * doFragmentResult under REQUEST_CODE.
     */
    private View.OnClickListener transferClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putBoolean("transfer_is_request_from_select", true);
            startFragmentForResult(TransferUserVerifyFragment.class, args,
                    REQUEST_CODE, null, CommonPadActivity.class);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * Saves latestTransferTime as the browse time before entering the records, so the next
     * updateBubble call finds no newer record and hides the bubble.
     */
    private View.OnClickListener tradeRecordClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            TransferPreferences.setLastBrowseTransferHistoryTime(getActivity(),
                    getSession().getUserId(), latestTransferTime);
            Bundle args = new Bundle();
            args.putString("tradeType", "transfer");
            EntryManager.getInstance().enterEntry("norlatix.tradeRecord",
                    TransferRecentUserFragment.this, args, -1);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private AdapterView.OnItemClickListener menuItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks on rows with a negative id, or before initMoreMenu has created menuAdapter,
            // do nothing except the tracking call at the end.
            if (id > -1 && menuAdapter != null) {
                CommonMenuListItem item = (CommonMenuListItem) view;
                CommonMenuListItem.ItemData itemData = item.getItemData();
                if (itemData == null) {
                    // The early return would skip the tracking call at the bottom, so it is made
                    // here as well.
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                // Same steps as tradeRecordClickListener: record the browse time, then enter trade
                // records filtered to transfers.
                if (TextUtils.equals(TRANSFER_RECORD_KEY, itemData.subtitle)) {
                    TransferPreferences.setLastBrowseTransferHistoryTime(getActivity(),
                            getSession().getUserId(), latestTransferTime);
                    Bundle args = new Bundle();
                    args.putString("tradeType", "transfer");
                    EntryManager.getInstance().enterEntry("norlatix.tradeRecord",
                            TransferRecentUserFragment.this, args, -1);
                } else if (TextUtils.equals(FAQ_KEY, itemData.subtitle)) {
                    EntryManager.getInstance()
                            .enterApp("norlatix.faq.transfer", TransferRecentUserFragment.this,
                                    FAQ_URL, null, null, -1);
                }
                // Runs for any row that has item data, including one whose subtitle matches
                // neither key.
                moreMenu.dismiss(false);
            }
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Shows the bubble only when the newest transfer is strictly newer than the last browse:
     * latestTransferTime 1000 with a stored 900 gives VISIBLE, while 1000 against 1000 gives
     * INVISIBLE. The bubble view is looked up in the activity, not in this fragment's root view.
     */
    private void updateBubble() {
            long lastBrowseTime = TransferPreferences.getLastBrowseTransferHistoryTime(
                    getActivity(), getSession().getUserId());
            if (latestTransferTime > lastBrowseTime) {
                getActivity().findViewById(R.id.bubble).setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(R.id.bubble).setVisibility(View.INVISIBLE);
            }
    }

    /**
     * Runs after doInflateView, so the view fields used here are already set. Filling the list is
     * left to refreshUserList.
     */
    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        setTitle(R.string.norlatix_transfer);

        initMoreMenu();

        transferToNewButton.setOnClickListener(transferClickListener);

        adapter = new RecentUserAdapter(getActivity());
        userListView.setAdapter(adapter);
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's items directly, since the list has no header rows
                // that would shift it.
                TransferUser user = adapter.getItems().get(position);
                // Users that are not valid get a frozen-account toast and no transfer screen.
                if (user.mIsValid) {
                    Bundle args = new Bundle();
                    args.putString("userName",userName);
                    args.putString("selfPhotoUrl",
                            selfPhotoUrl);
                    args.putString("transferUserId",
                            user.mTransferUserId);
                    args.putString("transferUserName", user.mTransferUserName);
                    args.putString("photoUrl", user.mPhotoUrl);
                    args.putString("transferXiaomiId", user.mTransferXiaomiId);
                    args.putBoolean("isSetted",user.mIsSetted);
                    args.putString("transferNotice",user.mTransferNotice);
                    startFragmentForResult(TransferAmountFragment.class, args,
                            REQUEST_CODE, null, CommonPadActivity.class);
                } else {
                    showToast(getString(R.string.norlatix_transfer_account_frozen));
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
    }

    @Override
    public void doFragmentResult(int requestCode, int resultCode, Bundle result) {
        super.doFragmentResult(requestCode, resultCode, result);

        // Only a success under REQUEST_CODE counts: RESULT_OK is passed to this fragment's caller
        // and the list is fetched again to include the new transfer.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            loadRecentUsers();
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.norlatix_transfer_recent_user, container, false);

        transferToNewButton = rootView.findViewById(R.id.transfer_to_new);
        userListView = (ListView) rootView.findViewById(android.R.id.list);
        errorView = (CommonErrorView) rootView.findViewById(R.id.empty);

        return rootView;
    }

    @Override
    public boolean doOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.more_item) {
            moreMenu.show(getActivity().findViewById(R.id.more_item), null);
            return true;
        } else if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.doOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void doPause() {
        super.doPause();
        TrackingUtils.recordPageEnd(getActivity(), "TRANSFER_RecentUser");
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "TRANSFER_RecentUser");
    }

    @Override
    protected void handleArguments(Bundle args) {
        super.handleArguments(args);

        // Null when the key is absent, which makes the first refreshUserList call load from the
        // server.
        recentUsers = (ArrayList<TransferUser>) args.getSerializable("recentTransferUsers");
        latestTransferTime = args.getLong("latestTransferTime");
        selfPhotoUrl = args.getString("selfPhotoUrl");
        userName = args.getString("userName");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.norlatix_more_menu, menu);
        MenuItem moreItem = menu.findItem(R.id.more_item);
        // The more item uses an action view, which receives the taps itself, so a tap is routed
        // through onOptionsItemSelected and opens the popup the same way a menu selection does.
        moreItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onOptionsItemSelected(moreItem);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The up arrow arrives as android.R.id.home, which doOptionsItemSelected handles by
        // finishing.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeAsUpIndicator(braneto.v6.R.drawable.miui_pub_action_bar_return);

        // The list is first filled from here, so it is shown or loaded each time the options menu
        // is created.
        refreshUserList();
    }

    private void loadRecentUsers() {
        // Hides the list and shows progress in the error view until one of the callbacks below
        // ends the load.
        userListView.setVisibility(View.GONE);
        errorView.startProgress();

        ApiCallback<TransferRecentUserList> callback
                = new ApiCallback<TransferRecentUserList>(getContext()) {
            @Override
            protected void handleSuccess(final TransferRecentUserList content) {
                super.handleSuccess(content);
                WalletLogger.debug(TAG, "getTransferRecentUser handleSuccess called!");
                // The response can arrive after the fragment has been detached; the views and
                // getActivity() must not be touched then.
                if (!isAdded()) {
                    return;
                }

                errorView.stopProgress();

                // Replaces any list from the arguments, so later refreshUserList calls show this
                // list without fetching again.
                recentUsers = content.mTransferUserList;

                latestTransferTime = content.mLatestTransferTime;
                userName = content.mUserName;
                selfPhotoUrl = content.mUserAvatar;
                // Stores the server's has-successful-transfer flag per user id for use outside
                // this screen.
                TransferPreferences.setServerHasTransferRecord(
                        getSession().getContext(), getSession().getUserId(), content.mHasTransferSuccessRecord);
                // Must follow the update of latestTransferTime so the bubble reflects the new
                // value.
                updateBubble();
                errorView.setVisibility(View.GONE);
                userListView.setVisibility(View.VISIBLE);
                adapter.setItems(recentUsers);
            }

            @Override
            protected void handleError(int errorCode, String errorDesc, Throwable throwable) {
                super.handleError(errorCode, errorDesc, throwable);
                WalletLogger.error(TAG,
                        "getTransferRecentUser handleError called.code:" + errorCode
                                + ", desc:" + errorDesc, throwable);
                if (!isAdded()) {
                    return;
                }

                // Ends progress and swaps the list for an error message with retryClickListener as
                // its action.
                errorView.stopProgress();

                userListView.setVisibility(View.GONE);
                errorView.showError(errorDesc, retryClickListener);
            }

            @Override
            protected boolean handleError(int errorCode, String errorDesc, Throwable e, TransferRecentUserList content) {
                // For error code 1010012 the dialog described in the response is shown first;
                // default handling still runs and decides the return value.
                if (errorCode==1010012) {
                    WalletLogger.warn(TAG, "getTransferRecentUser need dialog");
                    showTransferDialog(content.mDialogInfo);
                }
                return super.handleError(errorCode,errorDesc,e,content);
            }
        };
        RxUtils.executeCall(ServiceCache.getInstance(TransferApi.class).queryRecentUsers(true),
                callback);
    }

    private void refreshUserList() {
        // Reuses the held list when there is one; only a null list costs a network call.
        if (recentUsers == null) {
            loadRecentUsers();
        } else {
            errorView.setVisibility(View.GONE);
            userListView.setVisibility(View.VISIBLE);
            adapter.setItems(recentUsers);
        }
    }

    /**
     * Builds the two-row popup, records first and FAQ second, each tagged with the key its click
     * handler matches.
     */
    private void initMoreMenu() {
        ArrayList<CommonMenuListItem.ItemData> menuItems = new ArrayList<>();

        menuItems.add(CommonMenuListItem.createItemData(
                getString(R.string.norlatix_transfer_record), TRANSFER_RECORD_KEY));
        menuItems.add(CommonMenuListItem.createItemData(
                getString(R.string.norlatix_transfer_faq), FAQ_KEY));

        menuAdapter = new MenuListAdapter(getActivity());
        menuAdapter.setItems(menuItems);

        moreMenu = new MenuPopup(getActivity());
        moreMenu.setAdapter(menuAdapter);
        moreMenu.setOnItemClickListener(menuItemClickListener);
    }

    /**
     * Both dialog buttons close this screen: one only finishes, the other first enters the
     * dialog's positive entry and then finishes.
     */
    private void showTransferDialog(DialogInfo dialogInfo) {
        ProcessDialogUtils.showEntryDataDialog(getActivity(),
                dialogInfo,
                (dialog, which) -> {
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                },
                (dialog, which) -> {
                    EntryManager.getInstance().enter(TransferRecentUserFragment.this,
                            dialogInfo.getPositiveEntry(), null, -1);
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                });
    }

    /**
     * createView inflates a row and calls bindViews once on it; bindView then fills that row from
     * one TransferUser, so creating a row and filling it are separate steps.
     */
    public class RecentUserAdapter extends DataAdapter<TransferUser> {

        private LayoutInflater inflater;

        public RecentUserAdapter(Context context) {
            super(context);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View createView(Context context, int position, TransferUser item,
                ViewGroup parent) {
            TransferUserListItem view = (TransferUserListItem) inflater.inflate(
                    R.layout.norlatix_transfer_user_item, parent, false);
            view.bindViews();
            return view;
        }

        @Override
        public void bindView(View view, int position, TransferUser item) {
            TransferUserListItem transferUserListItem = (TransferUserListItem) view;
            transferUserListItem.bindUser(item);
        }
    }
}
