package com.norlatix.wallet.error;

import android.text.TextUtils;

import com.norlatix.common.entry.Entry;
import com.norlatix.common.entry.EntryFactory;
import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a numeric server error code, tip and JSON detail into a specific wallet exception and
 * throws it. dispatchError selects a helper by code, and each helper ends by throwing. Helpers
 * that read JSON throw a ServerException instead when a required field is missing or empty. For
 * unlisted codes dispatchError returns normally, so the caller must decide what to do when nothing
 * is thrown.
 */
public class WalletErrorDispatcher {
    /**
     * dispatch wallet error data to specific wallet exception
     */
    public static void dispatchError(int errCode, String tip, JSONObject data) throws PaymentException {
        // Mapping example: 2010003 goes to throwPassError, 3000002 to throwTailNum, and 3000006 to
        // throwEntryError. The break statements are never reached, because every helper throws.
        switch (errCode) {
            case 3000002:
                throwTailNum(errCode, tip, data);
                break;
            case 3000004:
                throwNeedHelp(errCode, tip, data);
                break;
            case 3000003:
                throwForbidden(errCode, tip, data);
                break;
            case 3000005:
                throwServerLimit(errCode, tip, data);
                break;
            case 2010003:
                throwPassError(errCode, tip, data);
                break;
            case 2010002:
                throwRetryLater(errCode, tip, data);
                break;
            case 3000006:
                throwEntryError(errCode, tip, data);
                break;
            default:
                break;
        }
    }

    /**
     * Requires an "entry" JSON object in data. If it is missing or not an object, getJSONObject
     * throws a JSONException, which becomes a ServerException, before any Entry is built.
     */
    private static void throwEntryError(int errCode, String tip, JSONObject data) throws PaymentException {
        JSONObject entryObj;
        try {
            entryObj = data.getJSONObject("entry");
        } catch (JSONException e) {
            throw new ServerException("entry data can not be null");
        }

        Entry entry = EntryFactory.fromJson(entryObj);
        throw new ExtraEntryException(errCode, tip, entry);
    }

    /**
     * The remaining JSON is not read. The same holds for the forbidden, need-help and retry-later
     * helpers.
     */
    private static void throwServerLimit(int errCode, String tip, JSONObject data) throws PaymentException {
        throw new ServerLimitException(errCode, tip);
    }

    private static void throwForbidden(int errCode, String tip, JSONObject data) throws PaymentException {
        throw new ForbiddenException(errCode, tip);
    }

    private static void throwNeedHelp(int errCode, String tip, JSONObject data) throws PaymentException {
        throw new IdentityHelpException(errCode, tip);
    }

    /**
     * A missing "tailNo" is wrapped as a ServerException by getString. A present but empty value
     * passes getString and is rejected separately, so a TailNumException always carries a
     * non-empty tail number.
     */
    private static void throwTailNum(int errCode, String tip, JSONObject data) throws PaymentException {
        String tailNum;
        try {
            tailNum = data.getString("tailNo");
        } catch (JSONException e) {
            throw new ServerException(e);
        }

        if (TextUtils.isEmpty(tailNum)) {
            throw new ServerException("tailNum is empty");
        }
        throw new TailNumException(errCode, tip, tailNum);
    }

    /**
     * passCanInput and passErrTitle are required by getBoolean and getString, while optString
     * yields "" for a missing passErrDesc. The isEmpty check then rejects that case too, so in the
     * end both title and description must be present and non-empty. For example,
     * {passCanInput:true, passErrTitle:"T"} ends in a ServerException.
     */
    private static void throwPassError(int errCode, String tip, JSONObject data) throws PaymentException {
        boolean canInput;
        String title, description;
        try {
            canInput = data.getBoolean("passCanInput");
            title = data.getString("passErrTitle");
            description = data.optString("passErrDesc");
        } catch (JSONException e) {
            throw new ServerException(e);
        }

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(description)) {
            throw new ServerException("passErrTitle or passErrDesc is empty");
        }
        PassErrorException.PassErrorInfo info = new PassErrorException.PassErrorInfo();
        info.canInput = canInput;
        info.title = title;
        info.description = description;

        throw new PassErrorException(errCode, tip, info);
    }

    private static void throwRetryLater(int errCode, String tip, JSONObject data) throws PaymentException {
        throw new RetryLaterException(errCode, tip);
    }
}
