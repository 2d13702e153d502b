/*
 * Shows the user's bank cards in a RecyclerView with a custom layout manager, drag handling
 * through ItemTouchHelper, an overflow menu and a floating add button. Data arrives from
 * BankCardListPresenter through the contract callbacks onBankCardDataLoaded,
 * onNfcAvailabilityChanged, handleProgress and handleError, which switch between the
 * progress/error view and the list. Tapping a card replaces the scene root's content with a detail
 * layout holding copies of the visible cards plus an options view, and hides the float buttons.
 * Back, a tap on that layout or closeDetailIfOpen switches back. mInDetailStatus and
 * mSelectedPosition carry that state between the two paths, and bind-card pages opened for result
 * trigger reloads chosen by request code in doActivityResult.
 */
package com.norlatix.bankcard.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.bankcard.R;
import com.norlatix.bankcard.component.BankCardDetailStatusLayout;
import com.norlatix.bankcard.component.BankCardItemViewHolder;
import com.norlatix.bankcard.component.BankCardListContract;
import com.norlatix.bankcard.component.BankCardListLayoutManager;
import com.norlatix.bankcard.component.BankCardOptionsView;
import com.norlatix.bankcard.component.BankCardOrderStore;
import com.norlatix.bankcard.component.RecyclerBankCardListAdapter;
import com.norlatix.bankcard.component.RecyclerItemClickListener;
import com.norlatix.bankcard.component.SimpleItemTouchHelperCallback;
import com.norlatix.bankcard.data.BoundBankCardResult;
import com.norlatix.bankcard.presenter.BankCardListPresenter;
import com.norlatix.bankcard.transition.LocationYTransition;
import com.norlatix.common.base.ContainerHost;
import com.norlatix.common.base.FragmentHost;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.component.MenuPopup;
import com.norlatix.common.data.ImageLoader;
import com.norlatix.common.data.Session;
import com.norlatix.common.data.track.TrackingUtils;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.ui.adapter.MenuListAdapter;
import com.norlatix.common.ui.item.CommonMenuListItem;
import com.norlatix.common.ui.pub.BasePaymentFragment;
import com.norlatix.common.util.WalletLogger;
import com.norlatix.counter.model.BankCard;
import com.norlatix.tsm.TsmUtils;
import com.miui.tsmclientsdk.MiTsmManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xiaomi.jr.common.utils.NavigationBarUtils;

import java.util.ArrayList;
import java.util.List;

public class RecyclerBankCardListFragment extends BasePaymentFragment implements BankCardListContract.View {
    private static final String TAG = "BankCardListFragment";
    /**
     * Menu tags are stored in each item's subtitle field; the menu click listener compares the
     * clicked item's subtitle against these three values to pick the action.
     */
    private static final String MENU_TAG_BIND_CARD = "norlatix_bind_card";
    private static final String MENU_TAG_FAQ = "norlatix_faq";
    private static final String MENU_TAG_TSM_SETTINGS = "norlatix_dalmedor_settings";

    /**
     * Action, extra name and value put on the intent that the NFC launcher shortcut fires when
     * tapped.
     */
    private static final String ACTION_DOUBLE_CLICK = "com.miui.intent.action.DOUBLE_CLICK";
    private static final String EXTRA_EVENT_SOURCE = "event_source";
    private static final String EVENT_SOURCE_ALL_CARDS = "shortcut_of_all_cards";

    private static final String FAQ_URL = "https://app.wallet.example?id=norlatix.faq.bankCardList&hybrid_up_mode=back";

    /**
     * Request codes passed to enterForResult and matched in doActivityResult;
     * REQUEST_BIND_CARD_FROM_HOME differs from REQUEST_BIND_CARD in that a non-OK result finishes
     * the fragment.
     */
    public static final int REQUEST_BIND_CARD = 1;
    public static final int REQUEST_REFRESH = 2;
    public static final int REQUEST_RELOAD = 3;
    public static final int REQUEST_BIND_CARD_FROM_HOME = 4;

    /**
     * Duration in milliseconds shared by the scene transitions and both float button animations,
     * so they run in step.
     */
    private static final int ANIMATION_DURATION = 300;

    private ViewGroup mSceneRoot;
    private ViewGroup mFloatButtonContainer;
    private RecyclerView mRecyclerView;
    private CommonErrorView mEmptyView;
    private ImageView mBackButton;
    private ImageView mMoreButton;
    private Button mAddButton;
    private ImageView mPromotionImage;
    private TextView mTextLink;
    private ItemTouchHelper mItemTouchHelper;
    private MenuListAdapter mMenuListAdapter;
    private MenuPopup mMenuPopup;
    private RecyclerBankCardListAdapter mListAdapter;
    private BankCardOrderStore mOrderStore;
    private BankCardListLayoutManager mLayoutManager;
    private ArrayList<CommonMenuListItem.ItemData> mMenuItems = new ArrayList<>();
    /**
     * Child index of the tapped card in mRecyclerView, or -1 before any tap; set by onItemTap and
     * read when entering and leaving the detail scene.
     */
    private int mSelectedPosition = -1;
    private boolean mNfcAvailable = false;
    /**
     * Becomes true on the first onBankCardDataLoaded and is never reset, so later progress and
     * error callbacks keep the list on screen instead of the empty view.
     */
    private boolean mDataLoaded;
    private boolean mInDetailStatus = false;
    /**
     * Whether the link text was visible when the detail scene opened, so switchToListStatus can
     * restore it.
     */
    private boolean mTextLinkVisible = false;
    private boolean mFromHomePage;
    private BankCardOptionsView mOptionsView;
    /**
     * Starts as an empty set so end() in doPause and the show/hide methods never run on null.
     */
    private AnimatorSet mFloatButtonAnimator = new AnimatorSet();

    /**
     * Runs the action for the tapped overflow menu row. Every early return and the normal exit
     * call trackListView, so each click is reported to analytics whatever the outcome.
     */
    private AdapterView.OnItemClickListener mMenuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Negative row ids are logged and ignored without touching the popup.
            if (id <= -1) {
                WalletLogger.debug(TAG, "id : " + id);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }
            if (mMenuListAdapter == null) {
                WalletLogger.debug(TAG, "mMenuListAdapter is null");
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            // The row view is cast to CommonMenuListItem; its ItemData subtitle holds the tag set
            // in initMenu.
            CommonMenuListItem.ItemData itemData = ((CommonMenuListItem) view).getItemData();
            if (itemData == null) {
                WalletLogger.debug(TAG, "item data is null position : " + position);
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                return;
            }

            WalletLogger.debug(TAG, "onItemClick tag : " + itemData.subtitle);
            if (TextUtils.equals(MENU_TAG_FAQ, itemData.subtitle)) {
                EntryManager.getInstance().enterWithUrl("norlatix.faq.bankCardList", RecyclerBankCardListFragment.this, FAQ_URL, null, -1);
            } else if (TextUtils.equals(MENU_TAG_BIND_CARD, itemData.subtitle)) {
                Bundle bundle = new Bundle();
                bundle.putString("miref", "bankCardList");
                bundle.putBoolean("skipIntroPage", shouldSkipIntroPage());
                // Request code 1 equals REQUEST_BIND_CARD, so an OK result reloads NFC state and
                // cards in doActivityResult.
                EntryManager.getInstance().enterForResult("norlatix.bindCard", RecyclerBankCardListFragment.this, bundle, 1);

                TrackingUtils.recordEvent("CardListPopMenuItem");
            } else if (TextUtils.equals(MENU_TAG_TSM_SETTINGS, itemData.subtitle)) {
                // Falls back to a launcher shortcut when the TSM settings page cannot be opened
                if (MiTsmManager.canOpenTSMSettings(getActivity())) {
                    startActivity(TsmUtils.getSettingsIntent());
                } else {
                    createNfcShortcut();
                }
            }
            // The popup is closed after any handled row, including a subtitle that matches none of
            // the tags.
            mMenuPopup.setShowing(false);

            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        }
    };

    /**
     * Retry action for the error view: queries NFC state and reloads cards, the same pair of calls
     * made after a successful bind.
     */
    private View.OnClickListener mRetryClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            loadBankCards();
            refreshBankCards();

            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * False when there is no session; otherwise reads the account's intro-skip flag.
     */
    private boolean shouldSkipIntroPage() {
        Session session = getSession();
        return session != null &&
            session.getAccountActions().isIntroPageSkipped();
    }

    private boolean isNfcBindSupported() {
        Session session = getSession();
        return session != null &&
                session.getAccountActions().isNfcBindSupported();
    }

    /**
     * Fetches the selected card from the adapter and loads its services into the options view. The
     * view is inflated and bound once, with the NFC flag current at that moment; later changes
     * reach it through onNfcAvailabilityChanged. A null card throws IllegalArgumentException whose
     * message carries the position and the adapter's item count.
     */
    private void updateOptionsView() {
        BankCard bankCard = mListAdapter.getItem(mSelectedPosition);
        if (bankCard == null) {
            throw new IllegalArgumentException("bankCard is null,position:" + mSelectedPosition
                    + ",mListAdapter itemCount"
                    + mListAdapter.getItemCount());
        }
        if (mOptionsView == null) {
            mOptionsView = createOptionsView();
            mOptionsView.bindFragment(this, mNfcAvailable);
        }
        mOptionsView.loadServices(getSession(), bankCard);
    }

    /**
     * Broadcasts the launcher install-shortcut intent with duplicate set to false; the shortcut
     * itself fires ACTION_DOUBLE_CLICK with event_source set to the all-cards value.
     */
    private void createNfcShortcut() {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction(ACTION_DOUBLE_CLICK);
        shortcutIntent.putExtra(EXTRA_EVENT_SOURCE, EVENT_SOURCE_ALL_CARDS);

        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra("duplicate", false);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "com.norlatix.wallet:string/norlatix_cards_nfc_shortcut_name");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
            Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.norlatix_cards_pay_shortcut));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        getActivity().sendBroadcast(addIntent);

        // sendBroadcast returns no outcome, so the success toast is shown as soon as the broadcast
        // is sent.
        showToast(R.string.norlatix_cards_nfc_create_shortcut_success);
    }

    /**
     * Builds the overflow menu: FAQ, add card, and an NFC item only when
     * isSupportedClientVersionAtLeast18 is true and isTsmVersionAtLeast33 is false. The NFC item's
     * label depends on whether TSM settings can be opened, matching the branch taken on click.
     */
    private void initMenu() {
        CommonMenuListItem.ItemData faqItem = CommonMenuListItem.createItemData(getResources().getString(R.string.norlatix_bank_card_list_faq), MENU_TAG_FAQ);
        mMenuItems.add(faqItem);

        CommonMenuListItem.ItemData addCardItem = CommonMenuListItem.createItemData(getResources().getString(R.string.norlatix_bank_card_list_add_bankcard), MENU_TAG_BIND_CARD);
        mMenuItems.add(addCardItem);

        if (TsmUtils.isSupportedClientVersionAtLeast18(getActivity())) {
            if (!TsmUtils.isTsmVersionAtLeast33(getActivity())) {
                CommonMenuListItem.ItemData nfcSettingItem = CommonMenuListItem.createItemData(
                    getResources().getString(
                        MiTsmManager.canOpenTSMSettings(getActivity()) ?
                            R.string.norlatix_cards_nfc_settings :
                            R.string.norlatix_cards_nfc_add_shortcut
                    ),
                    MENU_TAG_TSM_SETTINGS
                );
                // Adds the NFC entry only when no item with the same tag exists yet
                boolean addNfcSetting = true;
                for (int i = 0; i < mMenuItems.size(); i++) {
                    if (nfcSettingItem.subtitle.equals(mMenuItems.get(i).subtitle)) {
                        addNfcSetting = false;
                        break;
                    }
                }
                if (addNfcSetting) {
                    mMenuItems.add(nfcSettingItem);
                }
            }
        }

        // The popup and adapter are created here, so the more button and the menu listener need
        // initMenu to have run during doActivityCreated.
        mMenuListAdapter = new MenuListAdapter(getActivity());
        mMenuListAdapter.setItems(mMenuItems);

        mMenuPopup = new MenuPopup(getActivity());
        mMenuPopup.setAdapter(mMenuListAdapter);
        mMenuPopup.setOnItemClickListener(mMenuItemClickListener);
    }

    /**
     * Enters the detail scene for mSelectedPosition. The link visibility is saved before hiding
     * it, the detail layout is built from the live children before the scene swap, and the options
     * view is loaded and attached after the transition starts.
     */
    private void switchToDetailStatus() {
        Log.d(TAG, "switch to detail status, at pos: " + mSelectedPosition);
        mInDetailStatus = true;
        mTextLinkVisible = mTextLink.getVisibility() == View.VISIBLE;
        mTextLink.setVisibility(View.GONE);
        // mSelectedPosition is used as a child index here, so the selected view is one of the
        // currently laid-out children.
        BankCardDetailStatusLayout layout = createDetailLayout(mRecyclerView.getChildAt(mSelectedPosition), mSelectedPosition);
        Scene scene = new Scene(mSceneRoot, layout);
        TransitionSet set = new TransitionSet();
        set.addTransition(new LocationYTransition())
            .addTransition(new Fade().addTarget(R.id.options))
            .setDuration(ANIMATION_DURATION)
            .setInterpolator(new FastOutSlowInInterpolator());
        // The selected card's bottom info is faded only when it is not the last child and more
        // than two children exist; for example with 4 children, selecting index 1 adds the fade
        // while index 3 does not.
        if (mSelectedPosition != mRecyclerView.getChildCount() -1 && mRecyclerView.getChildCount() > 2) {
            set.addTransition(
                new Fade().addTarget(
                        layout.getSelectedView().findViewById(R.id.bottom_layout_info)
                )
            );
        }

        // Replacing the scene root's content with the detail layout removes the RecyclerView from
        // it until switchToListStatus installs it again.
        TransitionManager.go(scene, set);
        startHideFloatButtonAnimation();

        updateOptionsView();
        layout.setOptionsView(mOptionsView);
    }

    /**
     * Inflated without a parent, so it can be attached to each new detail layout; layout params
     * are set by hand to fill the parent.
     */
    private BankCardOptionsView createOptionsView() {
        BankCardOptionsView optionsLayout = (BankCardOptionsView) LayoutInflater.from(getActivity())
                .inflate(R.layout.norlatix_bank_card_options, null);
        optionsLayout.setLayoutParams(
            new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        );
        return optionsLayout;
    }

    /**
     * Asks the presenter to load the card list, which ends in onBankCardDataLoaded or handleError.
     */
    private void refreshBankCards() {
        ((BankCardListContract.Presenter) getPresenter()).loadBankCards();
    }

    /**
     * Asks the presenter for the NFC state, which ends in onNfcAvailabilityChanged.
     */
    private void loadBankCards() {
        ((BankCardListContract.Presenter) getPresenter()).queryNfcState();
    }

    /**
     * True when the account supports NFC binding or skips the intro page; either one suppresses
     * the automatic bind page from the home page.
     */
    private boolean shouldShowNoIntroGuide() {
        return isNfcBindSupported() || shouldSkipIntroPage();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        // Opens the bind page at once only when neither flag is set, the fragment was opened from
        // the home page and this is a fresh creation, so a recreated fragment does not launch it
        // again.
        if (!shouldShowNoIntroGuide() && mFromHomePage && savedInstanceState == null) {
            bindCard("homePage", REQUEST_BIND_CARD_FROM_HOME);
        }
        setTitle(getString(R.string.norlatix_bank_card_list));
        NavigationBarUtils.setNavBarColorCompat(getActivity().getWindow(), getResources().getColor(R.color.norlatix_color_bank_card_list_background));

        addFlag("jumpbackpoint");
        // The order store lives under the session's data directory and is handed to the adapter,
        // so a session is required here.
        mOrderStore = new BankCardOrderStore(getSession().getDataDir().getAbsolutePath());
        mRecyclerView.setHasFixedSize(true);
        mListAdapter = new RecyclerBankCardListAdapter(mOrderStore);
        mRecyclerView.setAdapter(mListAdapter);
        mLayoutManager = new BankCardListLayoutManager(getActivity());
        // The layout manager reports when its extra space is on or off; the link text follows that
        // state. When the change is not part of a smooth scroll, showing it is deferred by posting
        // to the root view rather than done inside the callback.
        mLayoutManager.setScrollListener(new BankCardListLayoutManager.ScrollStateListener() {
            @Override
            public void onSpaceStateChanged(boolean enabled, boolean smoothScroll) {
                if (enabled) {
                    if (smoothScroll) {
                        mTextLink.setVisibility(View.VISIBLE);
                    } else {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                mTextLink.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    mTextLink.setVisibility(View.GONE);
                }
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The layout manager also keeps a reference to the RecyclerView, set after it is installed
        // as the layout manager.
        mLayoutManager.setRecyclerView(mRecyclerView);

        // The same adapter and layout manager are shared by the touch helper callback, so drag
        // gestures work on the adapter's data and the layout manager's state.
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(mListAdapter, mLayoutManager);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(
            new RecyclerItemClickListener(
                getActivity(),
                new RecyclerItemClickListener.ItemClickCallback() {
                    @Override
                    public void onItemPressed(int childPos) {
                        Log.v(TAG, "onDown, position:" + childPos);
                        // A press on empty space yields NO_POSITION and leaves the focused
                        // position unchanged.
                        if (childPos != RecyclerView.NO_POSITION) {
                            mLayoutManager.setFocusedPosition(childPos);
                        }
                    }

                    @Override
                    public void onItemTap(View view, int position) {
                        Log.v(TAG, "on item clicked at position: " + position + " totalSize: " +
                            (mRecyclerView == null ? 0 : mRecyclerView.getChildCount()));
                        mSelectedPosition = position;
                        switchToDetailStatus();
                    }

                    @Override
                    public void onItemLongPress(View view, int position) {
                    }
                }
            )
        );
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Calls the superclass back handling directly, so the back button leaves the page
                // even while the detail scene is open, unlike the system back path in
                // doBackPressed.
                RecyclerBankCardListFragment.super.doBackPressed();

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mMenuPopup.show(v,null);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        mAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                bindCard("bankCardList", REQUEST_BIND_CARD);
                // The float button click is recorded under one of two event names depending on the
                // last NFC state received.
                if (mNfcAvailable) {
                    TrackingUtils.recordEvent("CardListFloatButtonNfc");
                } else {
                    TrackingUtils.recordEvent("CardListFloatButton");
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        initMenu();
        // The empty view starts hidden; handleProgress shows it with a spinner while the first
        // load runs.
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Dispatches results by request code: bind and reload reload NFC state and cards, refresh only
     * reloads cards, and each propagates RESULT_OK to this fragment's caller. Non-OK results are
     * ignored except for the home-page bind, which closes this fragment.
     */
    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data) {
        super.doActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BIND_CARD || requestCode == REQUEST_RELOAD) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);

                loadBankCards();
                refreshBankCards();
            }
        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                refreshBankCards();
            }
        } else if (requestCode == REQUEST_BIND_CARD_FROM_HOME) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                loadBankCards();
                refreshBankCards();
            } else {
                finish();
            }
        }
    }

    @Override
    public void doBackPressed() {
        // In the detail scene back returns to the list instead of leaving; the selected child is
        // looked up by the same index used when entering.
        if (mInDetailStatus) {
            switchToListStatus(mSelectedPosition, mRecyclerView.getChildAt(mSelectedPosition));
        } else {
            super.doBackPressed();
        }
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.norlatix_recycler_bankcard_list, container, false);
        mBackButton = root.findViewById(R.id.actionbar_back);
        mMoreButton = root.findViewById(R.id.actionbar_more);
        mRecyclerView = root.findViewById(R.id.recycler_bankcard);
        mTextLink = root.findViewById(R.id.text_link);
        mEmptyView = root.findViewById(R.id.empty);
        mFloatButtonContainer = root.findViewById(R.id.float_button_container);
        mAddButton = root.findViewById(R.id.float_button_add);
        mPromotionImage = root.findViewById(R.id.float_button_promotion);
        mSceneRoot = root.findViewById(R.id.scene_root);
        return root;
    }

    @Override
    public void doPause() {
        super.doPause();
        // Runs on each pause, before the page-end tracking call.
        mListAdapter.notifyOrderChanged();

        TrackingUtils.recordPageEnd(getActivity(), "BankCardList");
        // end() jumps any running float button animation to its final values and runs its end
        // listener, so the container is not left half faded.
        mFloatButtonAnimator.end();
    }

    @Override
    public void doResume() {
        super.doResume();
        TrackingUtils.recordPageStart(getActivity(), "BankCardList");
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        if (arguments != null) {
            // mFromHomePage stays false when there are no arguments or miref is not the home page
            // value.
            mFromHomePage = TextUtils.equals(arguments.getString("miref"), "homePage");
        }
    }

    @Override
    public void handleError(int requestCode, String message, Throwable throwable) {
        // Errors are shown with a retry button only before the first successful load; afterwards
        // the existing list stays as it is.
        if (!mDataLoaded) {
            mEmptyView.showError(message, mRetryClickListener);
        }
    }

    @Override
    public void handleProgress(int requestCode, boolean active) {
        // Only request code 0 drives the progress UI; progress for other requests is ignored.
        // Before data is loaded the list and add button are hidden behind a spinner; afterwards
        // the list stays visible during reloads.
        if (requestCode == 0) {
            if (active) {
                if (mDataLoaded) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                    mAddButton.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    mAddButton.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.startProgress();
                }
            } else {
                mEmptyView.stopProgress();
            }
        }
    }

    @Override
    public Presenter onCreatePresenter() {
        return new BankCardListPresenter();
    }

    @Override
    public void startFragment(Class<? extends FragmentHost> fragmentClass, Bundle args,
                              String flag, Class<? extends ContainerHost> hostClass) {
        super.startFragment(fragmentClass, args, flag, hostClass);
    }

    /**
     * Chooses the bind flow from the session's NFC flag: with NFC it opens the all-card bind entry
     * with an empty bundle, otherwise the plain bind entry with miref and the intro-skip flag. The
     * request code comes back to doActivityResult.
     */
    private void bindCard(String miref, int requestCode) {
        Bundle bundle = new Bundle();
        boolean nfcAvailable = getSession().getAccountActions().isNfcAvailable();
        WalletLogger.debug(TAG, "bindBankCard nfc available : " + nfcAvailable);
        if (nfcAvailable) {
            EntryManager.getInstance().enterForResult("norlatix.bindAllCard", this, bundle, requestCode);
        } else {
            bundle.putString("miref", miref);
            bundle.putBoolean("skipIntroPage", shouldSkipIntroPage());
            EntryManager.getInstance().enterForResult("norlatix.bindCard", this, bundle, requestCode);
        }
    }

    private void startShowFloatButtonAnimation() {
        // End any running show or hide animation before replacing the AnimatorSet with a new one. The
        // container then snaps to the previous animation's final state, and its end listener runs
        // before the new run starts.
        mFloatButtonAnimator.end();
        mFloatButtonAnimator = new AnimatorSet();
        // Fades in while moving the container up from 200 pixels below its resting position to
        // zero.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mFloatButtonContainer, "alpha", 0.0f, 1.0f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mFloatButtonContainer, "translationY", 200.0f, 0.0f);
        mFloatButtonAnimator.playTogether(alphaAnimator, translationYAnimator);
        mFloatButtonAnimator.setDuration(ANIMATION_DURATION).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the animation starts, since the hide animation leaves the
                // container GONE and it would otherwise stay invisible while fading in.
                mFloatButtonContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mFloatButtonContainer.setVisibility(View.VISIBLE);
            }
        });
        mFloatButtonAnimator.start();
    }

    /**
     * Mirror of the show animation: fades out while sliding down by 200 pixels, then sets GONE so
     * the hidden buttons take no clicks.
     */
    private void startHideFloatButtonAnimation() {
        mFloatButtonAnimator.end();
        mFloatButtonAnimator = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mFloatButtonContainer, "alpha", 1.0f, 0.0f);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mFloatButtonContainer, "translationY", 0.0f, 200.0f);
        mFloatButtonAnimator.playTogether(alphaAnimator, translationYAnimator);
        mFloatButtonAnimator.setDuration(ANIMATION_DURATION).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFloatButtonContainer.setVisibility(View.GONE);
            }
        });
        mFloatButtonAnimator.start();
    }

    /**
     * Closes the detail scene only when it is open and mSelectedPosition is a valid child index;
     * otherwise it does nothing.
     */
    public void closeDetailIfOpen() {
        if (mInDetailStatus) {
            if (this.mSelectedPosition > -1 && this.mSelectedPosition < mRecyclerView.getChildCount()) {
                switchToListStatus(this.mSelectedPosition, mRecyclerView.getChildAt(this.mSelectedPosition));
            }
        }
    }

    /**
     * Builds the detail scene from the live list: inflates the layout, makes a tap anywhere on it
     * return to the list, then adds a copy of each visible child's view holder. Children whose
     * bottom is above the top edge are skipped, and copying stops as soon as isTopReached returns
     * true for a child's top.
     */
    public BankCardDetailStatusLayout createDetailLayout(View selectedView, int position) {
        BankCardDetailStatusLayout rootView = (BankCardDetailStatusLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.norlatix_recycler_bank_card_detail_page, null);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                switchToListStatus(mSelectedPosition, mRecyclerView.getChildAt(mSelectedPosition));

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The layout is given the selected position, the list height and the selected card height
        // before any copies are added.
        rootView.setup(position, mRecyclerView.getHeight(), selectedView.getHeight());

        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            if (child.getBottom() >= 0) {
                if (rootView.isTopReached(child.getTop())) {
                    return rootView;
                }

                BankCardItemViewHolder holder = (BankCardItemViewHolder) mRecyclerView.findContainingViewHolder(child);
                if (holder != null) {
                    // The live child and its copy get the same transition name, the child index as
                    // a string. This is how LocationYTransition pairs the list card with its
                    // counterpart in the detail scene.
                    String transitionName = String.valueOf(i);
                    ViewCompat.setTransitionName(child, transitionName);

                    BankCardItemViewHolder holderCopy = holder.copy();
                    // Copies are inserted at the same child index i, so their order in the detail
                    // layout follows the list's order.
                    holderCopy.setBottomLayoutMargin(0, 1);

                    View viewCopy = holderCopy.itemView;
                    ViewCompat.setTransitionName(viewCopy, transitionName);
                    rootView.addView(viewCopy, i);
                }
            }
        }
        return rootView;
    }

    /**
     * Stores the new NFC state, re-enables the add button and pushes the state to the adapter and,
     * when already created, to the options view.
     */
    @Override
    public void onNfcAvailabilityChanged(boolean availability) {
        WalletLogger.debug(TAG, "updateNfcBankCardAvailability : " + availability);
        this.mNfcAvailable = availability;

        mAddButton.setEnabled(true);
        mListAdapter.setNfcEnabled(this.mNfcAvailable);
        if (mOptionsView != null) {
            mOptionsView.setNfcEntryEnabled(mNfcAvailable);
        }
        // Every item is rebound with a payload, so adapters handling the payload form of
        // onBindViewHolder can update items in place.
        mListAdapter.notifyItemRangeChanged(0, mListAdapter.getItemCount(), 2);
    }

    /**
     * Returns to the list scene. The options view is detached first because a view with a parent
     * cannot be added to the next detail layout.
     */
    private void switchToListStatus(int position, View selectedView) {
        Log.d(TAG, "switch to list status, at pos: " + mSelectedPosition);
        if (mOptionsView != null && mOptionsView.getParent() != null) {
            ((ViewGroup)mOptionsView.getParent()).removeView(mOptionsView);
        }
        mInDetailStatus = false;
        // Putting the RecyclerView back as the scene content undoes the swap made by
        // switchToDetailStatus; LocationYTransition animates the cards back by their shared
        // transition names.
        Scene listScene = new Scene(mSceneRoot, mRecyclerView);
        TransitionSet set = new TransitionSet();
        set.addTransition(new LocationYTransition()).setDuration(ANIMATION_DURATION);
        // Same rule as on entry: the bottom info fade is added only for a non-last child when more
        // than two children exist.
        if (position != mRecyclerView.getChildCount() - 1 && mRecyclerView.getChildCount() > 2) {
            set.addTransition(
                new Fade().addTarget(selectedView.findViewById(R.id.bottom_layout_info))
            );
        }

        TransitionManager.go(listScene, set);
        // The link text comes back only if it was visible when the detail scene opened.
        if (mTextLinkVisible) {
            mTextLink.setVisibility(View.VISIBLE);
        }
        startShowFloatButtonAnimation();
    }

    /**
     * Marks data as loaded, shows the list and add button, and turns the layout manager's extra
     * space on exactly when a link banner exists, which in turn drives the link text visibility.
     */
    @Override
    public void onBankCardDataLoaded(boolean nfcAvailable,
                                     List<BankCard> bankCards,
                                     BoundBankCardResult.CardBanner linkBanner,
                                     final BoundBankCardResult.CardBanner promotionBanner) {
        mDataLoaded = true;

        mEmptyView.setVisibility(View.GONE);
        mAddButton.setVisibility(View.VISIBLE);
        mLayoutManager.setExtraSpaceEnabled(linkBanner != null);
        updateLinkText(linkBanner);
        mRecyclerView.setVisibility(View.VISIBLE);

        mListAdapter.setCards(bankCards);
        if (nfcAvailable) {
            mAddButton.setVisibility(View.VISIBLE);
        }

        if (promotionBanner != null) {
            mPromotionImage.setVisibility(View.VISIBLE);
            // An empty or null banner title falls back to a generic resource string for the
            // image's content description.
            CharSequence contentDescription = TextUtils.isEmpty(promotionBanner.mTitle) ?
                getResources().getString(R.string.norlatix_activity_infomation) :
                promotionBanner.mTitle;
            mPromotionImage.setContentDescription(contentDescription);
            // The image is loaded at the float button promotion width and height from dimension
            // resources.
            ImageLoader.LoadOptions promotionImageOptions = ImageLoader.LoadOptions.create(getResources().getDimensionPixelSize(R.dimen.norlatix_bank_card_float_button_promotion_img_width),
                getResources().getDimensionPixelSize(R.dimen.norlatix_bank_card_float_button_promotion_img_height),
                2);
                ImageLoader.with(getActivity())
                    .load(promotionBanner.mImage, promotionImageOptions)
                    .into(mPromotionImage);
            mPromotionImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    WalletLogger.debug(TAG, "promotion image view clicked");
                    EntryManager.getInstance().enterFromActivity(getActivity(), promotionBanner.mEntryData, null, -1);

                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        Log.d(TAG, "update bank card data size: " + (bankCards != null ? bankCards.size() : 0));
    }

    /**
     * Returns with no change for a null banner, so the text and click target from an earlier load
     * stay. Otherwise the insured flag picks the icon and text color: the insured drawable with
     * green, or the uninsured drawable with gray.
     */
    private void updateLinkText(BoundBankCardResult.CardBanner linkBanner) {
        if (linkBanner == null) {
            return;
        }

        mTextLink.setText(linkBanner.mTitle);
        Drawable drawable;
        int color;
        if (linkBanner.mIsInsured) {
            drawable = getResources().getDrawable(R.drawable.norlatix_bindcard_safe_insured);
            color = getResources().getColor(R.color.norlatix_color_bank_card_extra_link_green);
        } else {
            drawable = getResources().getDrawable(R.drawable.norlatix_bindcard_safe_uninsured);
            color = getResources().getColor(R.color.norlatix_color_bank_card_extra_link_gray);
        }
        mTextLink.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mTextLink.setTextColor(color);

        mTextLink.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                WalletLogger.debug(TAG, "text link view clicked");
                // The click opens the banner's entry data from this fragment with request code -1.
                EntryManager.getInstance().enterFromFragment(RecyclerBankCardListFragment.this, linkBanner.mEntryData, null, -1);

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
