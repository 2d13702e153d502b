package com.norlatix.common.data;

import android.content.Context;
import android.os.Parcelable;

/**
 * Brings back the session that an activity saved in its instance state.
 */
public class SessionUtils {

    /** What an activity saves of its session: the session itself, which is parcelable. */
    public static Parcelable toSaveData(Session session) {
        return session;
    }

    /** The session of the current account, made on first use. */
    public static Session create(Context context) {
        return SessionManager.getSession(context);
    }

    public static Session getSession(Context context) {
        return SessionManager.getSession(context);
    }

    /**
     * @return the saved session when it belongs to the current account, else the fallback, else
     * the current session
     */
    public static Session restore(Context context, Parcelable saved, Session fallback) {
        // May already have replaced a closed or other-account session.
        Session current = SessionManager.getSession(context);
        // A saved session is adopted, and becomes the managed one, only when its user id matches
        // the current account.
        if (saved instanceof Session && android.text.TextUtils.equals(((Session) saved).getUserId(), current.getUserId())) {
            SessionManager.setSession((Session) saved);
            return (Session) saved;
        }
        // The fallback wins over the current session without any account check.
        return fallback != null ? fallback : current;
    }
}
