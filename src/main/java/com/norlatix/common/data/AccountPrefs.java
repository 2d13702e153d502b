/*
 * Persists a user's account status flags as booleans in the SharedPreferences that a UserStorage
 * hands out, with one string key per flag. Each write goes through putBoolean and each read
 * through getBoolean, both of which fetch the preferences from the storage again on every call.
 * Several public methods are aliases that delegate to another setter or getter on the same key, so
 * both names always read or write one stored value. Reads of a flag that was never written return
 * false.
 */
package com.norlatix.common.data;

import android.content.SharedPreferences;

public class AccountPrefs {
    
    /**
     * These strings are the persisted key names, so renaming one makes a previously saved value
     * read back as the false default.
     */
    private static final String KEY_HAS_GOT_USER_CONFIG = "pref_has_got_user_config";
    private static final String KEY_IS_VERIFIED = "pref_is_verified";
    private static final String KEY_IS_CARD_BIND = "pref_is_card_bind";
    private static final String KEY_IS_PASS_SET = "pref_is_pass_set";
    private static final String KEY_IS_ID_VERIFIED = "pref_is_id_verified";
    private static final String KEY_IS_NFC_BANK_CARD_AVAILABLE = "pref_is_nfc_bank_card_available";
    private static final String KEY_IS_NFC_CARD_BIND = "pref_is_nfc_card_bind";
    
    /**
     * This storage reference is the only state, so two instances over the same storage see the
     * same flags.
     */
    private UserStorage prefs;
    
    private AccountPrefs(UserStorage prefs) {
        this.prefs = prefs;
    }

    /**
     * The constructor is private, so this factory is the only way to obtain an instance.
     */
    public static AccountPrefs of(UserStorage prefs) {
        return new AccountPrefs(prefs);
    }

    public void setNfcBankCardAvailable(boolean hasAvailable) {
        putBoolean(KEY_IS_NFC_BANK_CARD_AVAILABLE, hasAvailable);
    }

    public void setNfcCardBind(boolean bind) {
        putBoolean(KEY_IS_NFC_CARD_BIND, bind);
    }

    public void setPassSet(boolean passSet) {
        putBoolean(KEY_IS_PASS_SET, passSet);
    }
    
    public boolean hasGotUserConfig() {
        return getBoolean(KEY_HAS_GOT_USER_CONFIG, false);
    }
    
    public boolean isVerified() {
        return getBoolean(KEY_IS_VERIFIED, false);
    }
    
    public void setHasGotUserConfig(boolean has) {
        putBoolean(KEY_HAS_GOT_USER_CONFIG, has);
    }

    /**
     * setConfigLoaded and isLoaded share KEY_HAS_GOT_USER_CONFIG with setHasGotUserConfig and
     * hasGotUserConfig, so the two pairs always agree.
     */
    public void setConfigLoaded(boolean loaded) {
        setHasGotUserConfig(loaded);
    }

    public boolean isLoaded() {
        return hasGotUserConfig();
    }

    /**
     * The alias methods from here on map onto the card-bind, NFC-bind and NFC-availability keys.
     */
    public boolean hasBankCard() {
        return isCardBind();
    }

    public void setCardBound(boolean bound) {
        setCardBind(bound);
    }

    public void setNfcBound(boolean bound) {
        setNfcCardBind(bound);
    }

    public void setNfcEnabled(boolean available) {
        setNfcBankCardAvailable(available);
    }
    
    public void setCardBind(boolean cardBind) {
        putBoolean(KEY_IS_CARD_BIND, cardBind);
    }
    
    public boolean isNfcBankCardAvailable() {
        return getBoolean(KEY_IS_NFC_BANK_CARD_AVAILABLE, false);
    }

    public boolean isNfcCardBind() {
        return getBoolean(KEY_IS_NFC_CARD_BIND, false);
    }

    public boolean isPassSet() {
        return getBoolean(KEY_IS_PASS_SET, false);
    }

    public void setVerified(boolean verified) {
        putBoolean(KEY_IS_VERIFIED, verified);
    }
    
    public void setIdVerified(boolean verified) {
        putBoolean(KEY_IS_ID_VERIFIED, verified);
    }
    
    public boolean isIdVerified() {
        return getBoolean(KEY_IS_ID_VERIFIED, false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getBoolean sees the new value, but no success result is returned.
     */
    private void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = prefs.getSharedPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean isCardBind() {
        return getBoolean(KEY_IS_CARD_BIND, false);
    }

    /**
     * Every caller passes false as the default, so a fresh or cleared storage reports every flag
     * as unset.
     */
    private boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getSharedPreferences().getBoolean(key, defaultValue);
    }

}
