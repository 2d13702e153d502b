package com.norlatix.codepay.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norlatix.codepay.R;
import com.norlatix.codepay.model.PayType;
import com.norlatix.common.ui.pub.BasePaymentFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user switch the pay type of a code payment: lists "payTypeList" with
 * "selectedPayType" checked, and returns the tapped one as "selectedPayType".
 */
public class ChoosePayMethodFragment extends BasePaymentFragment {
    private ListView listView;

    @Override
    public View doInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jr_norlatix_codepay_choose_pay_method, container, false);
        listView = view.findViewById(R.id.list);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void doActivityCreated(Bundle savedInstanceState) {
        super.doActivityCreated(savedInstanceState);
        setTitle(R.string.jr_norlatix_codepay_choose_pay_method);
        Bundle args = getArguments();
        // Missing arguments, or a missing list, give an empty list and so no rows.
        final List<PayType> payTypes = args == null || args.getSerializable("payTypeList") == null
                ? new ArrayList<>() : (List<PayType>) args.getSerializable("payTypeList");
        PayType selected = args == null ? null : (PayType) args.getSerializable("selectedPayType");

        List<String> names = new ArrayList<>();
        int checked = -1;
        for (int i = 0; i < payTypes.size(); i++) {
            names.add(payTypes.get(i).mSummary);
            // Matched by id, so an equal type held in another object still counts. With duplicate
            // ids, the last match is checked.
            if (selected != null && payTypes.get(i).mPayTypeId == selected.mPayTypeId) {
                checked = i;
            }
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_single_choice, names));
        // With no selection, or no match, no row starts checked.
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            Bundle result = new Bundle();
            // The result holds only the tapped type, under the same key the fragment was given.
            result.putSerializable("selectedPayType", payTypes.get(position));
            setResult(Activity.RESULT_OK, result);
            // Closes right after the first tap; the checked row is not confirmed separately.
            finish();
        });
    }
}
