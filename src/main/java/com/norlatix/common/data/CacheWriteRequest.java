/*
 * Decorates a DataRequest so that a successful reply fetched through it is also saved for
 * CacheReadRequest to load later. Every other call passes straight to the delegate.
 */
package com.norlatix.common.data;

import android.content.Context;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.norlatix.common.error.PaymentException;
import com.norlatix.sdk.common.data.CommonConstants;

public class CacheWriteRequest implements DataRequest {

    private DataRequest delegate;
    private Context context;
    private Session session;

    public CacheWriteRequest(DataRequest request, Session session) {
        delegate = request;
        this.session = session;
    }

    
    @Override
    public void setFromCache(boolean fromcache) {
        delegate.setFromCache(fromcache);
    }

    @Override
    public String getCache() {
        return delegate.getCache();
    }

    @Override
    public void setSaveToCache(boolean saveToCache) {
        delegate.setSaveToCache(saveToCache);
    }

    @Override
    public Params getParams() {
        return delegate.getParams();
    }

    @Override
    public JSONObject getResponse() {
        return delegate.getResponse();
    }

    @Override
    public int getResponseCode() {
        return delegate.getResponseCode();
    }

    @Override
    public URL getUrl() {
        return delegate.getUrl();
    }

    @Override
    public JSONObject requestJSON() throws PaymentException {
        JSONObject response = delegate.requestJSON();
        // Stays 201 when errcode is missing or not an int, because getInt then throws and the
        // exception is swallowed. Unlike ApiResult.parse, only the lowercase key is read.
        int error_code = 201;
        try {
            error_code = response.getInt("errcode");
        } catch (JSONException e) {

        }
        if (error_code == CommonConstants.Mgc.SUCCESS) {
            // With a session, the key is the hash of the request URL, matching
            // CacheReadRequest.loadCache. Without one, the text goes to the tmp location under the
            // files dir of the context passed in.
            if (session == null) {
                CacheDirectory temp = new CacheDirectory(
                        context.getFilesDir(), "tmp");
                temp.writeText(response.toString());
            } else {
                CacheDirectory session_cache = session.getCacheDirectory();
                String key = CryptoUtils.hash(delegate.getUrl().toString());
                session_cache.putString(key, response.toString());
            }
        }
        // The reply is returned whether or not it was cached.
        return response;
    }

    @Override
    public String loadCache() throws PaymentException {
        return delegate.loadCache();
    }

    /**
     * Used when no session exists; session then stays null and the tmp path is used.
     */
    public CacheWriteRequest(DataRequest request, Context context) {
        delegate = request;
        this.context = context;
    }

}
