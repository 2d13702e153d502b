/*
 * Shows the user's cards in a RecyclerView and switches in place between a list scene and a detail
 * scene with timed transitions. CardListPresenter supplies items, errors and progress through the
 * CardListContract.View methods. Tapping a card builds a CardListDetailStatusLayout around the
 * same RecyclerView and animates to it. Going back, tapping that layout or opening the card detail
 * entry animates back to the list. The state field records which scene is showing, so back leaves
 * the detail scene before leaving the fragment.
 */
package com.norlatix.cardlist.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.cardlist.R;
import com.norlatix.cardlist.transition.CardListTransition;
import com.norlatix.cardlist.component.CardListDetailStatusLayout;
import com.norlatix.cardlist.data.CardListItem;
import com.norlatix.cardlist.recycler.CardListAdapter;
import com.norlatix.cardlist.ui2.CardListContract;
import com.norlatix.cardlist.ui2.CardListPresenter;
import com.norlatix.common.base.Presenter;
import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.common.component.CommonErrorView;
import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryConsumer;
import com.norlatix.common.entry.EntryManager;
import com.norlatix.common.util.WalletLogger;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class CardListFragment extends BaseFragment implements
    CardListContract.View {
  private static final String TAG = "CardListFragment";

  /**
   * Possible values of state; the fragment starts in STATE_LIST.
   */
  private static final int STATE_LIST = 1;
  private static final int STATE_DETAIL = 2;

  /**
   * Duration used by both the list and the detail transitions.
   */
  private static final int DURATION_MS = 300;

  private CardListAdapter adapter;

  private CommonErrorView emptyView;

  private ViewGroup rootView;
  private RecyclerView recyclerView;

  private int state;

  /**
   * Shared by the adapter and the detail layout. Opening the card detail entry also returns to the
   * list scene, so the list is showing when the user comes back.
   */
  private EntryConsumer entryClickListener = entry -> {
    WalletLogger.debug(TAG, "entry clicked entry id : " + entry.mId);
    EntryManager.getInstance().enterEntry(this, entry, null, resolveRequestCode(entry));
    if (TextUtils.equals(entry.mId, "norlatix.cardDetail")) {
      switchToList();
    }
  };

  private CardItemClickListener cardClickListener = (cardInfo, position) -> {
    WalletLogger.debug(TAG, "card item clicked position : " + position);
    switchToDetail(position);
  };

  /**
   * Maps the bind card entry to 101 and the card detail entry to 102; null or any other entry
   * gives -1. The add menu item also uses 101.
   */
  private int resolveRequestCode(Entry entry) {
    if (entry == null) {
      return -1;
    }
    if (TextUtils.equals(entry.mId, "norlatix.bindCard")) {
      return 101;
    } else if (TextUtils.equals(entry.mId, "norlatix.cardDetail")) {
      return 102;
    }
    return -1;
  }

  private void switchToList() {
    WalletLogger.debug(TAG, "switch to list");
    // Uses the RecyclerView itself as the list scene, so the transition swaps the detail layout in
    // rootView back for the list.
    Scene listScene = new Scene(rootView, recyclerView);
    TransitionSet listTransition = new TransitionSet();
    listTransition.addTransition(new CardListTransition()).setDuration(DURATION_MS);
    TransitionManager.go(listScene, listTransition);
    state = STATE_LIST;
  }

  private void switchToDetail(int position) {
    WalletLogger.debug(TAG, "switch to detail");
    CardListDetailStatusLayout detailLayout = new CardListDetailStatusLayout(getActivity());
    detailLayout.setOnClickListener(v -> {
      switchToList();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
    detailLayout.setSelectedPos(position);
    // The detail layout is built from the live RecyclerView and gets the same entry listener as
    // the list.
    detailLayout.bindList(getSession(), recyclerView, entryClickListener);

    TransitionSet detailTransition = new TransitionSet();
    detailTransition.addTransition(new CardListTransition())
        .addTransition(new Fade().addTarget(detailLayout.getOptionalView()))
        .setDuration(DURATION_MS).setInterpolator(new FastOutSlowInInterpolator());

    // Gives each attached child its index as transition name before the scene change; for example,
    // the third visible card is named "2".
    for (int i = 0; i < recyclerView.getChildCount(); i++) {
      ViewCompat.setTransitionName(recyclerView.getChildAt(i),
          String.valueOf(i));
    }

    Scene detailScene = new Scene(rootView, detailLayout);
    TransitionManager.go(detailScene, detailTransition);
    // Set after the transition starts, so doBackPressed now returns to the list instead of
    // leaving.
    state = STATE_DETAIL;
  }

  @Override
  public void showCardList(List<CardListItem> items) {
    emptyView.setVisibility(View.GONE);
    recyclerView.setVisibility(View.VISIBLE);

    adapter.setItems(items);
  }

  @Override
  public Presenter onCreatePresenter() {
    return new CardListPresenter();
  }

  /**
   * The error view offers a retry that asks the presenter to refresh the list.
   */
  public void showError(int code, String desc) {
    emptyView.showError(desc, v -> {
      ((CardListPresenter) getPresenter()).refresh();
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
    });
  }

  @Override
  public void handleProgress(int type, boolean start) {
    // Only progress type 1 is handled. Start hides the list and shows progress in the empty view;
    // stop only ends the progress and leaves visibility to showCardList or showError.
    if (type == 1) {
      if (start) {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyView.startProgress();
      } else {
        emptyView.stopProgress();
      }
    }
  }

  @Override
  public void doActivityCreated(Bundle savedInstanceState) {
    super.doActivityCreated(savedInstanceState);
    adapter = new CardListAdapter(getActivity());
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(adapter);
    // Card clicks switch to the detail scene, and entry clicks open entries through
    // entryClickListener.
    adapter.setListeners(cardClickListener, entryClickListener);

    state = STATE_LIST;
  }

  @Override
  public void doBackPressed() {
    // In the detail scene back only returns to the list; from the list it goes to the base
    // handling.
    if (state == STATE_DETAIL) {
      switchToList();
    } else {
      super.doBackPressed();
    }
  }

  @Override
  public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.norlatix_card_list, container, false);
    emptyView = view.findViewById(R.id.empty);
    rootView = view.findViewById(R.id.root_view);
    recyclerView = view.findViewById(R.id.recycler_view);
    return view;
  }

  @Override
  public boolean doOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.add) {
      // Opens the bind card entry with request code 101, the same code resolveRequestCode gives
      // that entry.
      EntryManager.getInstance().enterEntry("norlatix.bindCard", this, null, 101);
      return true;
    }

    return super.doOptionsItemSelected(item);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.norlatix_card_list_menu, menu);
  }
}
