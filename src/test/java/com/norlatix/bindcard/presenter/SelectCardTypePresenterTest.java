package com.norlatix.bindcard.presenter;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.norlatix.bindcard.model.QuerySupportBanksResult;
import com.norlatix.bindcard.model.SupportBank;
import com.norlatix.counter.model.Agreement;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** One-click bind: the agreements shown for a debit or a credit card of the chosen bank. */
@RunWith(RobolectricTestRunner.class)
public class SelectCardTypePresenterTest {
    private static List<String> titles(List<Agreement> agreements) {
        List<String> titles = new ArrayList<>();
        for (Agreement agreement : agreements) {
            titles.add(agreement.mTitle);
        }
        return titles;
    }

    @Test
    public void eachCardTypeGetsTheCommonAgreementsAndItsOwn() throws Exception {
        JSONObject bank = new JSONObject()
                .put("bankId", "b1").put("cardTypes", "DEBIT_CARD,CREDIT_CARD").put("bankName", "Bank")
                .put("shortBankName", "B").put("bankLogo", "logo")
                .put("certTypeList", new org.json.JSONArray()
                        .put(new JSONObject().put("type", "ID").put("name", "ID card"))
                        .put(new JSONObject().put("type", "PASSPORT").put("name", "Passport")))
                .put("agreement", new org.json.JSONArray()
                        .put(new JSONObject().put("title", "debit").put("url", "u1").put("bankType", "DEBIT_CARD"))
                        .put(new JSONObject().put("title", "credit").put("url", "u2").put("bankType", "CREDIT_CARD"))
                        .put(new JSONObject().put("title", "other").put("url", "u3").put("bankType", "OTHER")));
        SupportBank supportBank = SupportBank.parseBanks(new JSONObject()
                .put("supportBanks", new org.json.JSONArray().put(bank))).get(0);
        QuerySupportBanksResult banks = new QuerySupportBanksResult();
        banks.mPayAgreement = new Agreement("pay", "p");
        banks.mPrivacyAgreement = new Agreement("privacy", "q");

        Bundle args = new Bundle();
        args.putString("processId", "p-1");
        args.putSerializable("supportBankInfo", supportBank);
        args.putSerializable("supportBanksTaskResult", banks);
        SelectCardTypePresenter presenter = new SelectCardTypePresenter();
        presenter.init(RuntimeEnvironment.getApplication(), null, args, null);
        // the screen attaches at its start, which runs the presenter's onInit
        presenter.attach(null);

        assertEquals("[pay, privacy, debit]", titles(presenter.getDebitAgreements()).toString());
        assertEquals("[pay, privacy, credit]", titles(presenter.getCreditAgreements()).toString());
        // The first certificate type of the bank is chosen until the user picks another.
        assertEquals("ID", presenter.getSelectedCertType().getCertType());
        presenter.selectCertType(presenter.getCertTypes().get(1));
        assertEquals("PASSPORT", presenter.getSelectedCertType().getCertType());
    }
}
