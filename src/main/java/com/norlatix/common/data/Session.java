package com.norlatix.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlatix.core.runtime.BundleActivator;

import java.io.File;

/**
 * The payment session of one account: its user id and token, the user's storage, flags of what
 * must be reloaded, and the values that the screens of a payment process share.
 */
public class Session implements Parcelable {

    private final Context appContext;
    private final String userId;
    private String sessionToken;
    private volatile boolean closed;
    private int errorCode;
    private String errorDesc;

    private final java.util.Map<String, Object> locks = new java.util.HashMap<>();
    private final SessionData data = new SessionData();
    private final RefreshFlags refreshFlags = new RefreshFlags();
    private UserStorage userStorage;
    private AccountActions accountActions;

    public Session(Context context, String userId) {
        // Holds the application context, not an activity, because the session outlives screens.
        // Falls back to the given context when that is null.
        this.appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.userId = userId;
    }

    public Context getContext() {
        return appContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getUserId() {
        return userId;
    }

    /** The user id, as the fingerprint store and the payment platform key their values. */
    public String getPlatformParams() {
        return userId;
    }

    /**
     * The session id is the user id, so two sessions of one account share it.
     */
    public String getSessionId() {
        return userId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /** The lock of one kind of session state, the same object for the same key. */
    public Object getLock(String key) {
        synchronized (locks) {
            Object lock = locks.get(key);
            if (lock == null) {
                lock = new Object();
                locks.put(key, lock);
            }
            return lock;
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Leaves the error code and text as they were, 0 and null unless set before. SessionManager
     * replaces a closed session on its next getSession.
     */
    public void close() {
        closed = true;
    }

    /** Closes the session with the code and text that the screens still open return to their caller. */
    public void close(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
        closed = true;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    /**
     * Same values as getErrorCode and getErrorDesc.
     */
    public int getResultCode() {
        return errorCode;
    }

    public String getResultMessage() {
        return errorDesc;
    }

    /**
     * All these getters return the one SessionData of this session.
     */
    public SessionData getStorage() {
        return data;
    }

    public SessionData getData() {
        return data;
    }

    public SessionData getCache() {
        return data;
    }

    public SessionData getMemoryStorage() {
        return data;
    }

    public SessionData getProcessData() {
        return data;
    }

    public SessionData getSessionData() {
        return data;
    }

    public SessionData getStore() {
        return data;
    }

    public SessionData getProcessStore() {
        return data;
    }

    /**
     * Synchronized so one session never makes two UserStorage objects.
     */
    public synchronized UserStorage getUserStorage() {
        if (userStorage == null) {
            userStorage = UserStorage.create(appContext, userId);
        }
        return userStorage;
    }

    public AccountPrefs getUserState() {
        return AccountPrefs.of(getUserStorage());
    }

    public AccountPrefs getUserConfig() {
        return getUserState();
    }

    /** The stored card flags of the account (bound cards, NFC). */
    public AccountPrefs getCardState() {
        return getUserState();
    }

    /**
     * Made once, on first call, from the account prefs of that moment.
     */
    public synchronized AccountActions getAccountActions() {
        if (accountActions == null) {
            accountActions = new AccountActions(getUserState());
        }
        return accountActions;
    }

    public RefreshFlags getRefreshFlags() {
        return refreshFlags;
    }

    public SharedPreferences getSharedPreferences() {
        return getUserStorage().getSharedPreferences();
    }

    public CacheDirectory getCacheDirectory() {
        return getUserStorage().getUserDirectory();
    }

    public File getDataDir() {
        return getUserStorage().getUserDirectory();
    }

    /**
     * What the account may do with its cards, as its stored state says.
     */
    public static class AccountActions {
        private final AccountPrefs prefs;

        AccountActions(AccountPrefs prefs) {
            this.prefs = prefs;
        }

        public boolean isNfcAvailable() {
            return prefs.isNfcBankCardAvailable();
        }

        public boolean isNfcBindSupported() {
            // Binding is offered only while NFC is available and no NFC card is bound yet.
            return prefs.isNfcBankCardAvailable() && !prefs.isNfcCardBind();
        }

        public boolean isIntroPageSkipped() {
            // The intro is skipped once any card is bound.
            return prefs.isCardBind();
        }
    }

    /**
     * What must be loaded again from the server the next time a screen shows it.
     */
    public static class RefreshFlags {
        /**
         * Volatile because one thread sets these and another reads them.
         */
        private volatile boolean needRefreshUserInfo;
        private volatile boolean needRefreshBankCards;
        private volatile boolean needRefreshBalance;

        public void setNeedRefreshUserInfo(boolean need) {
            needRefreshUserInfo = need;
        }

        public boolean isNeedRefreshUserInfo() {
            return needRefreshUserInfo;
        }

        public void setNeedRefreshBankCards(boolean need) {
            needRefreshBankCards = need;
        }

        public boolean isNeedRefreshBankCards() {
            return needRefreshBankCards;
        }

        public void setNeedRefreshBalance(boolean need) {
            needRefreshBalance = need;
        }

        public boolean isNeedRefreshBalance() {
            return needRefreshBalance;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only user id and token are parceled. Closed state, error, shared data, locks and storage are
     * not, so a restored session starts open with empty data.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(sessionToken);
    }

    /** A session read back from a parcel belongs to the application context of the framework. */
    public static final Creator<Session> CREATOR = new Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            // Reads in the order writeToParcel writes: user id, then token.
            Session session = new Session(BundleActivator.getAppContext(), source.readString());
            session.sessionToken = source.readString();
            return session;
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };
}
