/*
 * Describes a chainable HTTP request. The method, URL, params and GZip setters each return the
 * connection. request reports the outcome through Callback, while requestJSON returns a JSONObject
 * or throws PaymentException. The response code and body have their own getters.
 */
package com.norlatix.register.function;

import com.norlatix.exception.PaymentException;

import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

public interface IConnection {
    String GET = "GET";
    String POST = "POST";

    IConnection method(String method);

    IConnection url(String url);

    IConnection param(Map<String, Object> params);

    IConnection useGZip(boolean useGZip);

    Map<String, Object> getParamsMap();

    URL getUrl();

    void request(Callback callback);

    JSONObject requestJSON() throws PaymentException;

    int getResponseCode();

    String getResponse();

    /**
     * onFailed carries the status code, the response text and the error together, so one handler
     * covers both HTTP failures and thrown errors.
     */
    interface Callback {
        void onSuccess(String response);

        void onFailed(int statusCode, String response, Throwable error);
    }
}
