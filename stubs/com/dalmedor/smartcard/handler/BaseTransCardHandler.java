// Stand-in for the transit-card reader library's transit-card handler base. Not the vendor's code.
package com.dalmedor.smartcard.handler;

import android.os.Bundle;

import com.dalmedor.smartcard.exception.UnProcessableCardException;

import java.io.IOException;
import java.util.Map;

public abstract class BaseTransCardHandler extends SmartCardHandler {
    protected abstract void selectVerify() throws IOException, UnProcessableCardException;

    protected abstract int getBalance() throws IOException, UnProcessableCardException;

    protected abstract Map<String, String> getCardNumAndValidDate()
            throws IOException, UnProcessableCardException;

    protected abstract String getCardType();

    @Override
    protected Bundle read() throws IOException, UnProcessableCardException {
        selectVerify();
        Bundle data = new Bundle();
        for (Map.Entry<String, String> e : getCardNumAndValidDate().entrySet()) {
            data.putString(e.getKey(), e.getValue());
        }
        data.putInt("balance", getBalance());
        data.putString("card_type", getCardType());
        return data;
    }
}
