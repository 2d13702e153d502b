/*
 * Decorates a DataRequest so that requestJSON answers from the local cache instead of from the
 * delegate, parsing the stored text into JSON. URL and params still come from the delegate, and
 * the cache flags are ignored.
 */
package com.norlatix.common.data;

import android.content.Context;

import java.net.URL;

import org.json.JSONObject;

import com.norlatix.common.error.PaymentException;
import com.norlatix.common.error.ServerException;

public class CacheReadRequest implements DataRequest {

	private JSONObject response;
	private DataRequest delegate;
	private Context context;
	private Session session;
	protected String cache;
	protected int responseCode;

	public CacheReadRequest(DataRequest request,Session session){
		delegate = request;
		this.session = session;
	}
	
	
	@Override
	public void setFromCache(boolean fromcache) {
	}

	@Override
	public String getCache() {
		return cache;
	}

	@Override
	public void setSaveToCache(boolean saveToCache) {
	}

	@Override
	public Params getParams() {
		return delegate.getParams();
	}

	@Override
	public JSONObject getResponse() {
		return response;
	}

	@Override
	public int getResponseCode() {
		return responseCode;
	}

	@Override
	public URL getUrl() {
		return delegate.getUrl();
	}

	@Override
	public JSONObject requestJSON() throws PaymentException {
		loadCache();
		try {
			// Any parse failure is rethrown as ServerException.
			response = new JSONObject(cache);
		} catch (Exception e) {
			throw new ServerException(e);
		}
		return response ;
	}
	public CacheReadRequest(DataRequest request,Context context){
		delegate = request;
		this.context = context;
	}
	@Override
	public String loadCache() throws PaymentException {
		// Without a session, reads the tmp location under the files dir of the context given at
		// construction. With a session, reads the entry named by the hash of the request URL, the
		// same key CacheWriteRequest stores under. A miss returns null without touching the cache
		// field.
		if(session == null){
			CacheDirectory cacheDir = new CacheDirectory(context.getFilesDir(), "tmp");
			if(cacheDir.exists()){
				cache = cacheDir.readText();
			}
		}else {
			CacheDirectory cacheDir = session.getCacheDirectory();
			//load cache
			String url_key = CryptoUtils.hash(delegate.getUrl().toString());
			if(cacheDir.hasEntry(url_key)){
				cache = cacheDir.getString(url_key);
			}else {
				return null;
			}
		}
		return cache;
	}

}
