/*
 * Contract shared by requests and the cache decorators that wrap them: requestJSON produces the
 * reply, and loadCache returns stored text.
 */
package com.norlatix.common.data;

import java.net.URL;

import org.json.JSONObject;

import com.norlatix.common.error.PaymentException;

public interface DataRequest {

	void setFromCache(boolean fromcache);

	String getCache();

	void setSaveToCache(boolean saveToCache);

	Params getParams();

	JSONObject getResponse();

	int getResponseCode();

	URL getUrl();

	JSONObject requestJSON() throws PaymentException;

	String loadCache() throws PaymentException;

}
