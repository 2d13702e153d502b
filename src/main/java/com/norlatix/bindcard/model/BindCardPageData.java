/*
 * Serializable holder for a bind-card page's state: the chosen card, checked card number, identity
 * editability, agreements with their checked flag, and the offered certificate types. Setters
 * store values as given, except that agreements are copied into a new list.
 */
package com.norlatix.bindcard.model;

import com.norlatix.counter.model.Agreement;
import com.norlatix.counter.model.BankCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization needs each stored object to be serializable at runtime, or writing fails with
 * NotSerializableException.
 */
public class BindCardPageData implements Serializable {

    private BankCard mBankCard;
    private boolean mIdentityEditable;
    private ArrayList<Agreement> mAgreements;
    /**
     * Agreements start out checked until setAgreementChecked(false) is called.
     */
    private boolean mAgreementChecked = true;
    private ArrayList<CertType> mIDCardTypes;
    private String mCheckedBankCardNum;

    public void setBankCard(BankCard bankCard) {
        this.mBankCard = bankCard;
    }

    public BankCard getBankCard() {
        return mBankCard;
    }

    public String getCheckedBankCardNum() {
        return mCheckedBankCardNum;
    }

    public ArrayList<CertType> getIDCardTypes() {
        return mIDCardTypes;
    }

    public boolean isAgreementChecked() {
        return mAgreementChecked;
    }

    public boolean isIdentityEditable() {
        return mIdentityEditable;
    }

    /**
     * Returns the internal copy, so changes made through it alter this object's list.
     */
    public List<Agreement> getAgreements() {
        return mAgreements;
    }

    public void setIdentityEditable(boolean identityEditable) {
        this.mIdentityEditable = identityEditable;
    }

    /**
     * Null clears the list; otherwise later changes to the caller's list do not reach this copy.
     */
    public void setAgreements(List<Agreement> agreements) {
        if (agreements == null) {
            mAgreements = null;
        } else {
            mAgreements = new ArrayList<>();
            mAgreements.addAll(agreements);
        }
    }

    public void setIDCardTypes(ArrayList<CertType> idCardTypes) {
        this.mIDCardTypes = idCardTypes;
    }

    public void setAgreementChecked(boolean isChecked) {
        this.mAgreementChecked = isChecked;
    }

    public void setCheckedBankCardNum(String checkedBankCardNum) {
        this.mCheckedBankCardNum = checkedBankCardNum;
    }
}
