package com.norlatix.transfer.model;

import java.io.Serializable;

/**
 * One user found for a phone number, as PhoneUserInfo parses it.
 */
public class PhoneNumberInfo implements Serializable {
    /**
     * Serializable with plain public fields, so the whole result can go into an Intent or a
     * Bundle.
     */
    public String transferUserId;
    public String transferUserName;
    public String transferXiaomiId;
    public String photoUrl;
    public boolean isSetted;
    public String transferPhoneNumber;
    public String transferNotice;
    /**
     * The user was transferred to before, so the transfer page opens without a confirm dialog.
     */
    public boolean hasTransfer;
}
