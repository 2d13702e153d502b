package com.norlatix.ucashier.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.norlatix.exception.CertificateValidityException;
import com.norlatix.exception.HttpResponseException;
import com.norlatix.exception.SslConnectionException;
import com.norlatix.register.function.IConnection;
import com.norlatix.sdk.common.base.TaskManagerImpl;
import com.norlatix.sdk.common.data.SortedParameter;
import com.norlatix.ucashier.task.ConnectionTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a finished cashier request is sorted: success, the server's code ranges, and failed connections. */
@RunWith(RobolectricTestRunner.class)
public class UcashierTaskAdapterTest {

    static class Request extends ConnectionTask<Void, ConnectionTask.TaskResult> {
        Request(Context context) {
            super(context, ConnectionTask.TaskResult.class);
        }

        @Override
        protected IConnection buildConnection(SortedParameter params) {
            throw new UnsupportedOperationException("not sent in this test");
        }
    }

    static class Recorder extends UcashierTaskAdapter<Request, Void, ConnectionTask.TaskResult> {
        ConnectionTask.TaskResult succeeded;
        String message;
        int level;

        Recorder() {
            super(RuntimeEnvironment.getApplication(), new TaskManagerImpl(),
                    new Request(RuntimeEnvironment.getApplication()));
        }

        @Override
        protected void onSuccess(ConnectionTask.TaskResult result) {
            succeeded = result;
        }

        @Override
        protected void handleError(String message, int level, ConnectionTask.TaskResult result) {
            this.message = message;
            this.level = level;
        }
    }

    private static Recorder finish(int code, String desc) {
        ConnectionTask.TaskResult result = new ConnectionTask.TaskResult();
        result.code = code;
        result.desc = desc;
        Recorder adapter = new Recorder();
        adapter.onTaskComplete(result);
        return adapter;
    }

    @Test
    public void code200IsSuccess() {
        Recorder adapter = finish(200, "ok");
        assertEquals(200, adapter.succeeded.code);
        assertNull(adapter.message);
    }

    @Test
    public void eachCodeRangeHasItsErrorLevel() {
        assertEquals(1, finish(2000002, "again").level);
        assertEquals(2, finish(2000009, "stop").level);
        assertEquals(2, finish(3000001, "sub").level);
        assertEquals(1, finish(150000000, "soft").level);
        assertEquals(2, finish(250000000, "hard").level);
        assertEquals(1, finish(-3, "odd").level);
        // an empty description falls back to the generic server message
        assertEquals("2000009 : Server error, try again later", finish(2000009, "").message);
    }

    @Test
    public void failedConnectionsShowTheirMessage() {
        ConnectionTask.TaskResult result = new ConnectionTask.TaskResult();
        result.exception = new SslConnectionException(new CertificateValidityException(null, null));
        Recorder adapter = new Recorder();
        adapter.onTaskComplete(result);
        assertEquals("Secure connection failed. Check that your phone's date and time are correct.", adapter.message);
        assertNull(adapter.succeeded);

        result.exception = new HttpResponseException(503, null);
        adapter.onTaskComplete(result);
        assertEquals(1, adapter.level);
        assertEquals("Server error, try again later (503)", adapter.message);
    }
}
