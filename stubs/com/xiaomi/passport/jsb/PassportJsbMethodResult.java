package com.xiaomi.passport.jsb;

import org.json.JSONObject;

/* Stand-in for the Xiaomi passport (sign-in) SDK class of the same name, which is not served:
 * only the members this project calls. Not the real SDK. */
public class PassportJsbMethodResult {
    public final JSONObject result;

    public PassportJsbMethodResult(JSONObject result) {
        this.result = result;
    }
}
