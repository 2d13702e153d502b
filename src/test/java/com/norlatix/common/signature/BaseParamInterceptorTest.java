package com.norlatix.common.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import com.norlatix.core.internal.ApplicationWrapper;
import com.norlatix.core.internal.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/** The base parameters that every wallet request carries. */
@RunWith(RobolectricTestRunner.class)
public class BaseParamInterceptorTest {
    @Test
    public void aJsonPostKeepsItsBodyAndCarriesTheBaseParametersInItsQuery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(new ApplicationWrapper(app));
        // requests carry the app's signature, which an installed app always has
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b")};
        AtomicReference<Request> sent = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new BaseParamInterceptor())
                .addInterceptor(chain -> {
                    sent.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();
        client.newCall(new Request.Builder().url("http://api.example/api/report")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"amount\":12}")).build()).execute();

        Buffer body = new Buffer();
        sent.get().body().writeTo(body);
        assertEquals("{\"amount\":12}", body.readUtf8());
        assertNotNull(sent.get().url().queryParameter("package"));
    }
}
