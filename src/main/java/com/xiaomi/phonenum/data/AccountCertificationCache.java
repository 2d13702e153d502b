/*
 * Keeps at most one AccountCertification per slot index in a process-wide map, and every access
 * holds the class lock. Saving replaces any entry for that slot, and reads hand back a freshly
 * built instance rather than the stored one. Removal deletes the slot's entry only when it equals
 * the given certification, so a certification that no longer matches leaves the slot untouched.
 */
package com.xiaomi.phonenum.data;

import java.util.HashMap;
import java.util.Map;

public class AccountCertificationCache {
    private static final Map<Integer, AccountCertification> certifications = new HashMap<>();

    public static synchronized void saveCertification(
            AccountCertification certification
    ) {
        // A later save for the same slot overwrites the earlier one.
        certifications.put(certification.slotIndex, certification);
    }

    public static synchronized void removeCertification(AccountCertification certification) {
        // Compares against a copy; equals ignores source, so a caller's copy of another source matches.
        AccountCertification local = getCertification(certification.slotIndex);
        if (local == null) {
            // not found
            return;
        }

        if (local.equals(certification)) {
            // no change
            certifications.remove(certification.slotIndex);
        }
    }

    /**
     * Returns null when the slot has no entry.
     */
    public static synchronized AccountCertification getCertification(int slotIndex) {
        AccountCertification result = certifications.get(slotIndex);
        if (result == null) {
            return null;
        }

        // return a copy
        return new AccountCertification(result.slotIndex, result.phoneNumber, result.token, result.source);
    }
}
