/*
 * Handles two kinds of transit pass card, picked by the card type string given to the constructor:
 * "101" maps to the one-day pass application ID and "103" to the three-day pass one. Selecting the
 * application and reading the card number send commands through transceive, and each reply is
 * checked by assertResponse. The balance is not read from the card but from stored preferences
 * keyed by the application ID, with a fixed default for each type.
 */
package com.dalmedor.smartcard.handler;

import android.content.Context;

import com.dalmedor.smartcard.ByteArray;
import com.dalmedor.smartcard.Coder;
import com.dalmedor.smartcard.PrefUtils;
import com.dalmedor.smartcard.apdu.SelectCommand;
import com.dalmedor.smartcard.exception.UnProcessableCardException;
import com.dalmedor.smartcard.terminal.APDUConstants;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class STTicketCardHandler extends BaseTransCardHandler {
    
    /**一日票默认余额*/
    public static final int ST_ONE_DAY_PASS_DEFAULT_BALANCE = 1800;
    /**三日票默认余额*/
    public static final int ST_THREE_DAY_PASS_DEFAULT_BALANCE = 4500;
    
    private static final ByteArray DDF1 = ByteArray.wrap(new byte[] {
    });
    private static final ByteArray READ_INFO_CMD = ByteArray.wrap(new byte[] {
    });
    private String mCardType;
    private ByteArray mAid;
    /**
     * Held weakly so the handler does not keep the context alive; once it is cleared, getBalance
     * returns the type's default.
     */
    private WeakReference<Context> mContextReference;
    
    public STTicketCardHandler(Context context, String cardType) {
        mContextReference = new WeakReference<Context>(context);
        mCardType = cardType;
        if ("101".equals(cardType)) {
            mAid = APDUConstants.AID_ST_ONE_DAY_PASS;
        } else if ("103".equals(cardType)) {
            mAid = APDUConstants.AID_ST_THREE_DAY_PASS;
        }
    }
    
    @Override
    protected int getBalance() throws IOException, UnProcessableCardException {
        Context context = mContextReference.get();
        // Any card type other than "101" or "103" gets a default of 0.
        int defaultBalance = 0;
        if ("101".equals(mCardType)) {
            defaultBalance = ST_ONE_DAY_PASS_DEFAULT_BALANCE;
        } else if ("103".equals(mCardType)) {
            defaultBalance = ST_THREE_DAY_PASS_DEFAULT_BALANCE;
        }
        if (context != null) {
            // The AID's string form is the preference key, so each pass type keeps its own stored
            // balance.
            return PrefUtils.getInt(context, mAid.toString(), defaultBalance);
        }
        return defaultBalance;
    }
    
    @Override
    protected Map<String, String> getCardNumAndValidDate() throws IOException,
            UnProcessableCardException {
        SelectCommand cmd = new SelectCommand();
        cmd.setCls((byte) 0x01);
        cmd.setData(DDF1);
        byte[] response = transceive(cmd.toRawAPDU().toBytes());
        assertResponse(response, "failed to select DDF1");
        
        // This read relies on the DDF1 selection made just before it.
        response = transceive(READ_INFO_CMD.toBytes());
        assertResponse(response, "failed to read card info");
        
        Map<String, String> cardInfoMap = new HashMap<String, String>();
        // Bytes 0–9 of the reply become the account number, bytes 10–13 the end date and bytes
        // 17–23 the start date, each as a hex string.
        String accountNum = Coder.bytesToHexString(ByteArray.wrap(response, 0, 10).toBytes());
        String startDate = Coder.bytesToHexString(ByteArray.wrap(response, 17, 7).toBytes());
        String endDate = Coder.bytesToHexString(ByteArray.wrap(response, 10, 4).toBytes());
        
        cardInfoMap.put("account_num", accountNum);
        cardInfoMap.put("valid_start", startDate);
        cardInfoMap.put("valid_end", endDate);
        return cardInfoMap;
    }
    
    @Override
    protected String getCardType() {
        return mCardType;
    }
    
    @Override
    protected void selectVerify() throws IOException, UnProcessableCardException {
        // Only types "101" and "103" set an AID in the constructor, so any other type is rejected
        // here before anything is sent.
        if (mAid == null) {
            throw new UnProcessableCardException(STTicketCardHandler.class.getSimpleName()
                    + ": unsupported card type");
        }
        SelectCommand selectCommand = new SelectCommand();
        selectCommand.setCls((byte) 0x01);
        // P1 0x04 means select by application name under ISO 7816-4.
        selectCommand.setP1((byte) 0x04);
        selectCommand.setData(mAid);
        byte[] response = transceive(selectCommand.toRawAPDU().toBytes());
        assertResponse(response, "failed to select ST Ticket:" + mCardType + "");
    }
    
}
