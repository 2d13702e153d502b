/*
 * Wraps the SipCryptor returned by getInstance and forwards key presses, text, key lists, commits
 * and deletions to it. It also keeps its own count of committed entries. count rises only when
 * commitKey reports success, falls only when deleteLast reports success, and returns to zero on
 * clear. Most methods do nothing when no cryptor was obtained, but exportEntry and getCipherText
 * require one.
 */
package com.lorvatix.mobile.sipkeyboard;

import com.lorvatix.mobile.log.SipException;
import com.lorvatix.mobile.sipcryptor.SipCryptor;

import java.util.List;

public class SipInputController {

    private int count;

    protected SipCryptor cryptor;

    public SipInputController() {
        count = 0;
        cryptor = SipCryptor.getInstance();
    }

    public final void pressKey(int position) {
        if (cryptor != null) {
            cryptor.pressKey(position);
        }
    }

    public final void appendText(String text) {
        if (cryptor != null) {
            cryptor.appendText(text);
        }
    }

    public final void setKeys(List<String> keys) {
        if (cryptor != null) {
            cryptor.setKeys(keys);
        }
    }

    /**
     * For example, two successful commits and one rejected one leave count at 2.
     */
    public final boolean commitKey(long hash) {
        boolean committed = false;
        if (cryptor != null) {
            committed = cryptor.commitKey(hash);
            if (committed) {
                count++;
            }
        }
        return committed;
    }

    /**
     * Returns false when either side lacks a cryptor or the argument is null; otherwise the
     * cryptor decides.
     */
    public final boolean isSameCryptor(SipInputController controller) {
        if (cryptor != null && controller != null) {
            return cryptor.isSameInput(controller.cryptor);
        }
        return false;
    }

    public final int[] getKeyPositions() {
        if (cryptor != null) {
            return cryptor.getKeyPositions();
        }
        // Returns null, not an empty array, when no cryptor exists.
        return null;
    }

    /**
     * The key is filled from encryptInput before the value is read from getEncryptedKey.
     */
    public final StringPair exportEntry(int index) throws SipException {
        StringPair entry = new StringPair();
        entry.setKey(cryptor.encryptInput(index));
        entry.setValue(cryptor.getEncryptedKey());
        return entry;
    }

    public final void clear() {
        if (cryptor != null) {
            cryptor.clear();
            count = 0;
        }
    }

    /**
     * count is not clamped; it moves only when the cryptor confirms a deletion.
     */
    public final boolean deleteLast() {
        boolean deleted = false;
        if (cryptor != null) {
            deleted = cryptor.deleteLast();
            if (deleted) {
                count--;
            }
        }
        return deleted;
    }

    public final int getCount() {
        return count;
    }

    public final String getCipherText() throws SipException {
        return cryptor.getCipherText();
    }
}
