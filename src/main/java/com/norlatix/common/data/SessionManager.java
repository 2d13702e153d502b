package com.norlatix.common.data;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.common.account.AccountUtils;

/**
 * Keeps the session of the signed-in account; a new account, or none, gets a new session.
 */
public class SessionManager {
    private static Session sSession;

    public static synchronized Session getSession(Context context) {
        String userId = AccountUtils.getAccountName();
        // A new session comes when there is none, it is closed, or the account changed.
        // TextUtils.equals treats two nulls as equal, so "no account" twice keeps the session.
        if (sSession == null || sSession.isClosed() || !TextUtils.equals(sSession.getUserId(), userId)) {
            sSession = new Session(context, userId);
        }
        return sSession;
    }

    public static synchronized void setSession(Session session) {
        // A null here makes the next getSession build a new one.
        sSession = session;
    }
}
