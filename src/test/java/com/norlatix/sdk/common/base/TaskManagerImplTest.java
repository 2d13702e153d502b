package com.norlatix.sdk.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.norlatix.sdk.common.data.SortedParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerImplTest {
    public static class Result {
        public String value;
    }

    static class EchoTask extends Task<Void, Result> {
        EchoTask() {
            super(Result.class);
        }

        @Override
        protected void doInBackground(SortedParameter params, Result result) {
            result.value = "done";
        }
    }

    private static void idleUntil(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 200 && ref.get() == null; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void addedTaskRunsByIdAndDeliversItsResult() throws Exception {
        TaskManagerImpl manager = new TaskManagerImpl();
        final AtomicReference<Result> delivered = new AtomicReference<>();
        manager.addAndStartTask(new EchoTask(), new TaskCompleteListener<Result>() {
            @Override
            public void onTaskComplete(Result result) {
                delivered.set(result);
            }
        });
        idleUntil(delivered);
        assertEquals("done", delivered.get().value);
    }

    @Test
    public void unknownIdStartsNothing() {
        TaskManagerImpl manager = new TaskManagerImpl();
        EchoTask task = new EchoTask();
        int id = manager.addTask(task, (TaskCompleteListener<Result>) null);
        manager.startTask(id + 1);
        manager.cancelTask(id + 1);
        assertNull(task.getResult());
    }
}
