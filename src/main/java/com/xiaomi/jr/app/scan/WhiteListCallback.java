package com.xiaomi.jr.app.scan;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.qrcodescanner.ScannerManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Receives the trusted-prefix list response and adds its entries to ScannerManager. Entries are
 * only added here, so prefixes already registered, including the built-in ones, stay in place.
 */
class WhiteListCallback implements Callback<ApiResponse<List<String>>> {

    final ScanWhiteListManager manager;

    WhiteListCallback(ScanWhiteListManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Call<ApiResponse<List<String>>> call, Throwable t) {
        // A failure is only logged, and the empty string covers a null Throwable.
        MifiLog.e("error to get scan white list " + (t != null ? t.getMessage() : ""));
    }

    @Override
    public void onResponse(Call<ApiResponse<List<String>>> call, Response<ApiResponse<List<String>>> response) {
        // An HTTP error, a null body or a null list leaves the trusted prefixes unchanged.
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        List<String> whiteList = response.body().getValue();
        if (whiteList == null) {
            return;
        }
        // An empty list adds nothing.
        ScannerManager.addTrustedPrefixes(whiteList);
    }

}
