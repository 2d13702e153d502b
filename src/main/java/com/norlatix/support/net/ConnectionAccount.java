/*
 * Sends requests on behalf of a signed-in account by adding a Cookie built from the AccountToken
 * to every connection. It accepts only URLs without a query string. requestJSON reports an expired
 * service token as a ServerException, whether the expiry shows up as an errcode value in the body
 * or as HTTP 401.
 */
package com.norlatix.support.net;

import android.text.TextUtils;

import com.norlatix.exception.HttpResponseException;
import com.norlatix.exception.PaymentException;
import com.norlatix.exception.RetryableException;
import com.norlatix.exception.ServerException;
import com.norlatix.sdk.common.data.CommonConstants;
import com.norlatix.support.account.AccountToken;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionAccount extends Connection {

    public final AccountToken mAccountToken;

    public ConnectionAccount(AccountToken token) {
        super();

        mAccountToken = token;
    }

    @Override
    public boolean checkURL(URL url) {
        // A URL that already has a query string is refused, so url() only logs it and does not set
        // mUrl.
        if (!TextUtils.isEmpty(url.getQuery())) {
            return false;
        }

        return super.checkURL(url);
    }

    @Override
    public HttpURLConnection onConnectionCreated(HttpURLConnection conn) {
        // The header takes the form "userId=<id>; serviceToken=<token>", using the token's current
        // values at connect time.
        conn.setRequestProperty("Cookie", "userId=" + mAccountToken.getUserId()
                + "; serviceToken=" + mAccountToken.getServiceToken());
        return conn;
    }

    @Override
    public JSONObject requestJSON() throws PaymentException {
        try {
            JSONObject object = super.requestJSON();
            // Check error code from the response body
            int errorCode = object.getInt("errcode");
            // Only this one code is mapped; any other errcode is returned to the caller together
            // with the object.
            if (errorCode == CommonConstants.Mgc.USER_SERVICE_TOKEN_EXPIRED) {
                throw new ServerException();
            }

            return object;
        } catch (HttpResponseException exc) {
            // HTTP 401 is treated like an expired token; every other HTTP error is rethrown
            // unchanged.
            if (exc.getResponseCode() == 401) {
                // Check HTTP status
                throw new ServerException();
            } else {
                throw exc;
            }
        } catch (JSONException exc) {
            throw new RetryableException("error code not exists", exc);
        }
    }

}
