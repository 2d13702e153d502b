// Stand-in for the transit-card reader library's bank-card handler: reads the card number of an
// EMV card (select PPSE, select the first application, read records until tag 5A or 57 shows).
// Not the vendor's code.
package com.dalmedor.smartcard.handler;

import android.os.Bundle;

import com.dalmedor.smartcard.Coder;
import com.dalmedor.smartcard.exception.UnProcessableCardException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class BankCardHandler extends SmartCardHandler {

    @Override
    protected Bundle read() throws IOException, UnProcessableCardException {
        byte[] ppse = "2PAY.SYS.DDF01".getBytes(StandardCharsets.US_ASCII);
        byte[] response = transceive(select(ppse));
        assertResponse(response, "no PPSE");
        byte[] aid = findTag(response, 0x4F);
        if (aid == null) {
            throw new UnProcessableCardException("no application");
        }
        assertResponse(transceive(select(aid)), "application not selected");
        for (int sfi = 1; sfi <= 10; sfi++) {
            for (int record = 1; record <= 10; record++) {
                byte[] r = transceive(new byte[] {0x00, (byte) 0xB2, (byte) record,
                        (byte) ((sfi << 3) | 4), 0x00});
                if (r.length < 2 || r[r.length - 2] != (byte) 0x90) {
                    break;
                }
                String pan = panOf(r);
                if (pan != null) {
                    Bundle data = new Bundle();
                    data.putString("account_num", pan);
                    return data;
                }
            }
        }
        throw new UnProcessableCardException("no card number");
    }

    private static String panOf(byte[] record) {
        byte[] pan = findTag(record, 0x5A);
        if (pan == null) {
            pan = findTag(record, 0x57);
        }
        if (pan == null) {
            return null;
        }
        String hex = Coder.bytesToHexString(pan);
        int end = 0;
        while (end < hex.length() && Character.isDigit(hex.charAt(end))) {
            end++;
        }
        return end > 0 ? hex.substring(0, end) : null;
    }

    private static byte[] select(byte[] name) {
        byte[] apdu = new byte[name.length + 6];
        apdu[1] = (byte) 0xA4;
        apdu[2] = 0x04;
        apdu[4] = (byte) name.length;
        System.arraycopy(name, 0, apdu, 5, name.length);
        return apdu;
    }

    /** Finds a one-byte tag anywhere in BER-TLV data and returns its value. */
    static byte[] findTag(byte[] data, int tag) {
        for (int i = 0; i + 1 < data.length; i++) {
            if ((data[i] & 0xff) == tag) {
                int len = data[i + 1] & 0xff;
                if (len < 0x80 && i + 2 + len <= data.length) {
                    byte[] value = new byte[len];
                    System.arraycopy(data, i + 2, value, 0, len);
                    return value;
                }
            }
        }
        return null;
    }
}
