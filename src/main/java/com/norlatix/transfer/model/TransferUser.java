/*
 * Serializable record of one recent payee, filled field by field by
 * TransferRecentUserList.doParse.
 */
package com.norlatix.transfer.model;

import java.io.Serializable;

/**
 * 转账对象
 */
public class TransferUser implements Serializable {
    public String mTransferUserId;
    public String mTransferXiaomiId;
    public String mTransferUserName;
    public boolean mIsValid;
    public String mPhotoUrl;
    public boolean mIsSetted;
    public String mTransferNotice;
}
