// Stand-in for the transit-card reader library's per-card handler base: sends APDUs over ISO-DEP
// and reports a bundle with "success" and the card fields. Not the vendor's code.
package com.dalmedor.smartcard.handler;

import android.nfc.tech.IsoDep;
import android.os.Bundle;

import com.dalmedor.smartcard.exception.UnProcessableCardException;

import java.io.IOException;

public abstract class SmartCardHandler {
    private IsoDep isoDep;

    protected abstract Bundle read() throws IOException, UnProcessableCardException;

    Bundle handle(IsoDep isoDep) {
        this.isoDep = isoDep;
        try {
            Bundle data = read();
            data.putBoolean("success", true);
            return data;
        } catch (IOException | UnProcessableCardException e) {
            return null;
        }
    }

    protected byte[] transceive(byte[] apdu) throws IOException {
        return isoDep.transceive(apdu);
    }

    /** A response must end with the status word 90 00. */
    protected void assertResponse(byte[] response, String message) throws UnProcessableCardException {
        int n = response == null ? 0 : response.length;
        if (n < 2 || response[n - 2] != (byte) 0x90 || response[n - 1] != 0) {
            throw new UnProcessableCardException(message);
        }
    }
}
