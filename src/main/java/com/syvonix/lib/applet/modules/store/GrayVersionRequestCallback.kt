package com.syvonix.lib.applet.modules.store

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.GrayAppletVersionBatchResp
import com.syvonix.lib.applet.rest.model.getResponseError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The plain update-check answer: its applets go to the handler; errors are only logged. */
internal class GrayVersionRequestCallback(private val handler: GrayAppletsInfoHandler) :
    Callback<ApiResponse<GrayAppletVersionBatchResp>> {

    override fun onFailure(call: Call<ApiResponse<GrayAppletVersionBatchResp>>, t: Throwable) {
        FinAppTrace.e(TAG, t.localizedMessage)
    }

    override fun onResponse(call: Call<ApiResponse<GrayAppletVersionBatchResp>>, response: Response<ApiResponse<GrayAppletVersionBatchResp>>) {
        val data = response.body()?.data
        if (response.isSuccessful && data != null) {
            handler.handleAppletsInfo(data)
        } else {
            val errorBody = response.errorBody()?.string()
            FinAppTrace.e(TAG, errorBody.getResponseError()?.error ?: errorBody)
        }
    }

    companion object {
        private const val TAG = "FinStoreImpl"
    }
}
