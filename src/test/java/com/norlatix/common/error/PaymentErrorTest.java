package com.norlatix.common.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.norlatix.common.base.ErrorHandlingController;
import com.norlatix.common.base.ResultTask;
import com.norlatix.common.base.TaskManager;
import com.norlatix.common.data.Params;
import com.norlatix.common.http.PaymentExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The payment errors' codes and their dispatch to handlers. */
@RunWith(RobolectricTestRunner.class)
public class PaymentErrorTest {

    @Test
    public void serverErrorsKeepTheServerCodeAndChainTheirTypes() {
        ServerException server = new ServerException(2010003, "wrong password", "data");
        assertEquals(6, server.getErrorCode());
        assertEquals(2010003, server.getServerCode());
        assertEquals("wrong password", server.getServerDesc());
        assertEquals("data", server.getResult());
        assertEquals("CT|RT", new ConnectionException("lost", server).getFullIdentifier());
    }

    @Test
    public void managerHandsAnErrorToTheHandlerOfItsClassOrSuperClass() {
        final Throwable[] seen = new Throwable[1];
        ErrorManager manager = new ErrorManager().addHandler(new ErrorManager.ExceptionHandler() {
            @Override
            public Class<? extends Throwable> getExceptionClass() {
                return ConnectionException.class;
            }

            @Override
            public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
                seen[0] = throwable;
                return true;
            }
        });
        NetworkException network = new NetworkException("timeout");
        assertTrue(manager.dispatch(network, null));
        assertSame(network, seen[0]);
        assertFalse(manager.dispatch(new ServerException("no handler"), new Bundle()));
    }

    @Test
    public void paymentHandlerReportsWhatItsChainLeaves() {
        final int[] reported = {0};
        PaymentExceptionHandler handler = new PaymentExceptionHandler(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onError(int errCode, String errDesc, Throwable t) {
                reported[0] = errCode;
            }
        };
        handler.getHandlerChain().addHandler(new ErrorManager.ExceptionHandler() {
            @Override
            public Class<? extends Throwable> getExceptionClass() {
                return NetworkException.class;
            }

            @Override
            public boolean handle(Throwable throwable, Bundle data, ErrorManager errorManager) {
                return true;
            }
        });
        handler.handle(new NetworkException("timeout"));
        assertEquals(0, reported[0]);
        handler.handle(new ServerException("no handler"));
        assertEquals(6, reported[0]);
    }

    @Test
    public void controllerSendsAFailedTaskToItsErrorHookAlone() {
        final List<String> calls = new ArrayList<>();
        ResultTask<Void, ResultTask.ResultHolder> task =
                new ResultTask<Void, ResultTask.ResultHolder>(ResultTask.ResultHolder.class) {
                    @Override
                    protected void runTask(Params params, ResultTask.ResultHolder result) {
                    }
                };
        ErrorHandlingController<ResultTask<Void, ResultTask.ResultHolder>, Void, ResultTask.ResultHolder> controller =
                new ErrorHandlingController<ResultTask<Void, ResultTask.ResultHolder>, Void, ResultTask.ResultHolder>(
                        RuntimeEnvironment.getApplication(), new TaskManager(), task) {
                    @Override
                    protected void onMessageError(String message, int errorType, ResultTask.ResultHolder result) {
                        calls.add("error");
                    }

                    @Override
                    protected void onSuccess(ResultTask.ResultHolder result) {
                        calls.add("success");
                    }
                };
        ResultTask.ResultHolder result = new ResultTask.ResultHolder();
        result.mError = new ServerException("down");
        controller.onTaskComplete(result);
        assertEquals(Arrays.asList("error"), calls);
    }
}
