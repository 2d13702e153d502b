/*
 * Data the card-binding states read and write: the entered card number, the rows shown, the card's
 * info and bank code, a title, an Android context and the default ID type.
 */
package com.norlatix.bindcard.statemachine.state;

import android.content.Context;

import com.norlatix.bindcard.model.CertType;
import com.norlatix.bindcard.model.FieldItem;
import com.norlatix.bindcard.statemachine.StateModel;
import com.norlatix.counter.model.BankCard;

import java.util.List;

public interface BindCardModel extends StateModel{

    String getCardNumber();
    void setItemData(List<FieldItem> items);
    List<FieldItem> getItemData();

    String getTitle();

    BankCard getCardInfo();

    String getBankCode();

    Context getContext();

    CertType getIdCardInfo();
}
