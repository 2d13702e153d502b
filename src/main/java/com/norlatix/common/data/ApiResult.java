/*
 * Turns the status fields of a server JSON reply into an ApiResult. The error code is then
 * compared with CommonConstants.Mgc values to detect success or an expired user session.
 */
package com.norlatix.common.data;

import android.text.TextUtils;

import org.json.JSONObject;

import com.norlatix.common.error.ServerException;
import com.norlatix.sdk.common.data.CommonConstants;

public class ApiResult {
	public int errorCode;
	public String errorDesc;
	public String announcement;

	public ApiResult() {
	}

	public static ApiResult parse(JSONObject object) throws ServerException {
		ApiResult result = new ApiResult();
		try {
			// -1 marks a missing code. The fallback below also accepts the camel-case key, so a
			// reply with either spelling parses.
			result.errorCode = object.optInt("errcode", -1);

			if (result.errorCode == -1) {
				result.errorCode = object.optInt("errCode", -1);
			}
		} catch (Exception e) {
			throw new ServerException("error code not exists", e);
		}
		// optString yields an empty string for absent keys, so hasAnnouncement is false unless the
		// reply carries text.
		result.errorDesc = object.optString("errDesc");
		result.announcement = object.optString("announcement");
		return result;

	}

	public boolean isSessionExpired() {
		return errorCode == CommonConstants.Mgc.USER_SERVICE_TOKEN_EXPIRED;
	}

	public boolean isSuccess() {
		return errorCode == CommonConstants.Mgc.SUCCESS;
	}

	public String toString() {
		return "error code:" + errorCode + "error desc:" + errorDesc;
	}

	public boolean hasAnnouncement() {
		return !TextUtils.isEmpty(announcement);
	}
}
