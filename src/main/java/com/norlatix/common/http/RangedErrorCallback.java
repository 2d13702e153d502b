/*
 * Extends ApiCallback's body-error hook with dispatch by error-code range. Each range maps to a
 * protected hook that returns false by default; subclasses override the ones they need, and a true
 * result stops the chain. Codes outside every range, or claimed by no hook, go to the parent hook,
 * which returns false, so ApiCallback then calls the three-argument handleError.
 */
package com.norlatix.common.http;

import android.content.Context;

import com.norlatix.sdk.common.data.CommonConstants;

public class RangedErrorCallback<T extends NorlatixResponse> extends ApiCallback<T> {

    public RangedErrorCallback(Context context) {
        super(context);
    }

    @Override
    protected boolean handleError(int errCode,
                                  String errDesc,
                                  Throwable t,
                                  T response) {
        // 按错误码所在区段分派处理，没有处理过则执行父类的处理过程

        boolean handled = false;

        // Ranges are inclusive. The 100M, 200M and 300M ranges reuse the hooks of the 1M, 2M and
        // 3M ranges, so an override of handleRange1 also sees a code like 150000000, while codes
        // such as 0, 999999 or 4000000 match no branch.
        if (errCode >= 1000000 && errCode <= 1999999) {
            handled = handleRange1(errCode, errDesc, response);
        } else if (errCode >= 2000000 && errCode <= 2999999) {
            // The range hook is asked first and the per-code hooks run only when it returns false,
            // so a handleRange2 that returns true for every code hides them.
            handled = handleRange2(errCode, errDesc, response);
            if (!handled) {
                handled = handleSubrange2(errCode, errDesc, response);
            }
        } else if (errCode >= 3000000 && errCode <= 3999999) {
            handled = handleRange3(errCode, errDesc, response);
            if (!handled) {
                handled = handleSubrange3(errCode, errDesc, response);
            }
        } else if (errCode >= 100000000 && errCode <= 199999999) {
            handled = handleRange100M(errCode, errDesc, response);
        } else if (errCode >= 200000000 && errCode <= 299999999) {
            handled = handleRange200M(errCode, errDesc, response);
        } else if (errCode >= 300000000 && errCode <= 399999999) {
            handled = handleRange300M(errCode, errDesc, response);
        }

        if (handled) {
            return true;
        }
        return super.handleError(errCode, errDesc, t, response);
    }

    protected boolean handleRange1(int errCode, String errDesc, T response) {
        return false;
    }

    private boolean handleSubrange2(int errCode, String errDesc, T response) {
        // Codes are compared with CommonConstants.Mgc values, and both pay-password freeze codes
        // share handleCode2010008. These per-code hooks are reached only for codes from 2000000 to
        // 2999999, never from the 200M range.
        if (errCode == CommonConstants.Mgc.USER_INVALID_CALL_ERROR) {
            return handleCode2000002(errCode, errDesc, response);
        } else if (errCode == CommonConstants.Mgc.USER_ACCOUNT_FROZEN_ERROR) {
            return handleCode2000001(errCode, errDesc, response);
        } else if (errCode == CommonConstants.Mgc.USER_PAYPASS_FROZE_PAY_TODAY || errCode == CommonConstants.Mgc.USER_PAYPASS_FROZE_PAY_FOREVER) {
            return handleCode2010008(errCode, errDesc, response);
        } else if (errCode == CommonConstants.Mgc.USER_PROCESS_EXPIRED) {
            return handleCode2000004(errCode, errDesc, response);
        }

        return false;
    }

    protected boolean handleRange2(int errCode, String errDesc, T response) {
        return false;
    }

    protected boolean handleCode2000001(int errCode,
                                        String errDesc,
                                        T response) {
        return false;
    }

    protected boolean handleCode2000002(int errCode,
                                        String errDesc,
                                        T response) {
        return false;
    }

    protected boolean handleCode2010008(int errCode,
                                        String errDesc,
                                        T response) {
        return false;
    }

    protected boolean handleCode2000004(int errCode,
                                        String errDesc,
                                        T response) {
        return false;
    }

    protected boolean handleRange3(int errCode, String errDesc, T response) {
        return false;
    }

    private boolean handleSubrange3(int errCode, String errDesc, T response) {
        // Example: 3000001, with handleRange3 left returning false, reaches handleCode3000001,
        // whereas 300000001 goes through handleRange300M and never gets here.
        if (errCode == 3000001) {
            return handleCode3000001(errCode, errDesc, response);
        }

        return false;
    }

    protected boolean handleCode3000001(int errCode, String errDesc, T response) {
        return false;
    }

    /**
     * Final, so the 100M range always shares handleRange1's behavior.
     */
    protected final boolean handleRange100M(int errCode, String errDesc, T response) {
        return handleRange1(errCode, errDesc, response);
    }

    protected final boolean handleRange200M(int errCode, String errDesc, T response) {
        return handleRange2(errCode, errDesc, response);
    }

    /**
     * Unlike the 100M and 200M mappings, this one can be overridden, so the 300M range can be
     * handled apart from the 3M range.
     */
    protected boolean handleRange300M(int errCode, String errDesc, T response) {
        return handleRange3(errCode, errDesc, response);
    }

}
