/*
 * Implements the personal-data Provider contract on top of CreditAuthApi. Each fetch or upload
 * makes a blocking Retrofit call, so callers must run it off the main thread. Failures never
 * propagate: exceptions are printed and turned into 0, false or null. Uploads encrypt the JSON
 * with a fresh symmetric key and send that key, encrypted with a public key, in a request header.
 */
package com.xiaomi.jr.app.creditauth;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.jr.account.AccountManager2;
import com.xiaomi.jr.ciphersuite.CipherSuite;
import com.xiaomi.jr.ciphersuite.PassEncryptor;
import com.xiaomi.jr.http.ClientHolder;
import com.xiaomi.jr.http.response.ApiResponse;
import com.xiaomi.jr.personaldata.provider.PersonalData;
import com.xiaomi.jr.personaldata.provider.Provider;

import retrofit2.Response;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CreditAuthRepository implements Provider {
    private Context appContext;
    private CreditAuthApi api;

    public CreditAuthRepository(Context appContext) {
        // Keeps only the application context, so the repository does not hold on to an Activity.
        this.appContext = appContext.getApplicationContext();
        this.api = ClientHolder.getClient().create(CreditAuthApi.class);
    }

    @Override
    public boolean isSupported(int[] types) {
        // Reports support for every type array, including empty or null ones.
        return true;
    }

    @Override
    public long fetchUploadProgress(int type) {
        try {
            // execute() blocks the current thread until the response arrives.
            Response<ApiResponse<Long>> resp = api.getUploadProgress(type).execute();
            if(resp != null && resp.isSuccessful() && resp.body() != null && resp.body().getValue() != null) {
                return resp.body().getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 for network errors, HTTP errors, a missing body or a null value, so callers
        // cannot tell "no progress" apart from a failure.
        return 0L;
    }

    @Override
    public boolean isLoggedIn() {
        return AccountManager2.getInstance().isLogin();
    }

    @Override
    public boolean uploadPersonalData(int type, String jsonData, long progress){
        String userId = AccountManager2.getUserId();
        // these accounts upload placeholder data instead of their real data
        if(TextUtils.equals(userId, "10000001") || TextUtils.equals(userId, "10000002")) {
            jsonData = "{mocked *** data}";
        }
        try {
            MultipartBody.Part formData = null;
            String pkToken = null;
            // With empty or null jsonData, both formData and pkToken stay null and the request
            // still goes out with only type and progress.
            if(!TextUtils.isEmpty(jsonData)) {
                // Makes a new key for every upload; the server can recover it only from pkToken,
                // which is that key encrypted with the public key from PassEncryptor.
                String key = CipherSuite.generateKey();
                pkToken = PassEncryptor.encryptKey(PassEncryptor.getPublicKey(), key);
                // getBytes() uses the platform default charset, which is UTF-8 on Android.
                final byte[] encryptedContent = CipherSuite.encrypt(jsonData.getBytes(), key);
                RequestBody content = RequestBody.create(MediaType.parse("application/octet-stream"), encryptedContent);
                // The part is named "data" with the fixed file name "no-name", and its body is the
                // raw encrypted bytes.
                formData = MultipartBody.Part.createFormData("data", "no-name", content);
            }

            Response<ApiResponse<Boolean>> resp = api.uploadAuthorization(pkToken, type, progress, formData).execute();
            // Returns true only when the HTTP call succeeds and the body's own success flag is
            // set; an HTTP 200 with success false counts as a failure.
            if(resp != null && resp.isSuccessful() && resp.body() != null && resp.body().getSuccess()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public PersonalData fetchPersonalData() {
        try {
            Response<ApiResponse<PersonalData>> resp = api.getAuthorizationList().execute();
            if(resp != null && resp.isSuccessful() && resp.body() != null && resp.body().getValue() != null) {
                return resp.body().getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null result means the request failed, the HTTP status was an error, or the body had no
        // value.
        return null;
    }
}
