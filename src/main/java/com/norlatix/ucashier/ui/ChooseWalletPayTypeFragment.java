/*
 * Lets the user pick one wallet payment method from a list passed in as arguments, and returns its
 * position as the result. handleArguments reads the list and the preselected index, and
 * doInflateView finds the back button and list. doActivityCreated joins them through a
 * WalletPayTypeListAdapter whose taps reach the listener below.
 */
package com.norlatix.ucashier.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlatix.common.base.pub.BaseFragment;
import com.norlatix.sdk.common.listener.SimpleClickListener;
import com.norlatix.sdk.common.utils.CommonLog;
import com.norlatix.ucashier.R;
import com.norlatix.ucashier.data.WalletCard;
import com.norlatix.ucashier.viewholder.WalletPayTypeListAdapter;

import java.util.ArrayList;

public class ChooseWalletPayTypeFragment extends BaseFragment {

    private static final String LOG_TAG = "UCashier_CWPFragment";

    private ImageView backView;
    private RecyclerView payTypeList;

    private ArrayList<WalletCard> payTypes;
    private int selectedIndex;

    /**
     * The adapter reports both the card and its position, but only the position is put in the
     * result.
     */
    private final PayTypeSelectListener listener = (payType, index) -> onPayTypeSelected(payType, index);

    private void onPayTypeSelected(WalletCard payType, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        // "index" is a position in the payTypes argument list, so the caller resolves it against
        // that list.
        setResult(Activity.RESULT_OK, bundle);
        finish();
    }

    @Override
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);

        WalletPayTypeListAdapter adapter = new WalletPayTypeListAdapter(getActivity(), listener);
        // The adapter marks the position read from the arguments.
        adapter.setSelectedPosition(selectedIndex);
        payTypeList.setAdapter(adapter);
        payTypeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter.setItems(payTypes);

        backView.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void doClick(View v) {
                // Back only calls doBackPressed, so no result is set; the click is then logged.
                doBackPressed();
                CommonLog.d(LOG_TAG, "mBackView click");
            }
        });
    }

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ucashier_bottom_dialog_list, container, false);
        backView = view.findViewById(R.id.back);
        payTypeList = view.findViewById(R.id.payTypeList);

        return view;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // An absent "index" preselects the first entry.
        selectedIndex = bundle.getInt("index", 0);
        payTypes = (ArrayList<WalletCard>) bundle.getSerializable("payTypes");
        // A null or empty payTypes list means there is nothing to offer, so the fragment finishes.
        if (payTypes == null || payTypes.isEmpty()) {
            finish();
        }
    }

    public interface PayTypeSelectListener {
        /**
         * 选择了一种支付方式
         *
         * @param payType 选择的支付方式
         * @param index   选择的支付方式在列表中下标
         */
        void onPayTypeSelected(WalletCard payType, int index);
    }

}
