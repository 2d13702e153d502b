package com.alipay.security.mobile.module.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alipay.apmobilesecuritysdk.task.SerialTaskQueue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Alipay security module's log upkeep: the newest earlier log is uploaded, the older ones are
 * deleted, today's log stays; and the serial task queue runs its tasks one after another.
 */
@RunWith(RobolectricTestRunner.class)
public class LogCleanerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> uploads = new ArrayList<>();

    private File log(String name, String content) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(content);
        }
        return file;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()) + ".log";
    }

    @Test
    public void uploadsTheNewestEarlierLogAndDeletesTheOlderOnes() throws Exception {
        File oldest = log("20200101.log", "first");
        File newest = log("20200102.log", "second");
        File current = log(today(), "today");

        new LogCleaner(folder.getRoot().getPath(), request -> uploads.add(request)).cleanOldLogs();

        assertEquals(1, uploads.size());
        JSONObject sent = new JSONObject(uploads.get(0));
        assertEquals("id", sent.getString("type"));
        assertEquals("second", sent.getString("error"));
        assertFalse(oldest.exists());
        assertFalse(newest.exists());
        assertTrue(current.exists());
    }

    @Test
    public void aFailedUploadKeepsTheLogItTriedToSend() throws Exception {
        File oldest = log("20200101.log", "first");
        File newest = log("20200102.log", "second");

        new LogCleaner(folder.getRoot().getPath(), request -> false).cleanOldLogs();

        assertFalse(oldest.exists());
        assertTrue(newest.exists());
    }

    @Test
    public void onlyTodaysLogIsLeftAlone() throws Exception {
        File current = log(today(), "today");

        new LogCleaner(folder.getRoot().getPath(), request -> uploads.add(request)).cleanOldLogs();

        assertTrue(uploads.isEmpty());
        assertTrue(current.exists());
    }

    @Test
    public void theQueueRunsTasksInTheOrderTheyCame() throws Exception {
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch done = new CountDownLatch(3);
        for (int i = 0; i < 3; i++) {
            final int n = i;
            SerialTaskQueue.getInstance().enqueue(() -> {
                order.add(n);
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(java.util.Arrays.asList(0, 1, 2), order);
    }

    @Test
    public void aTaskQueuedAsTheWorkerFindsTheListEmptyStillRuns() throws Exception {
        SerialTaskQueue queue = new SerialTaskQueue();
        CountDownLatch ran = new CountDownLatch(1);
        Thread[] late = new Thread[1];
        // the second task comes just as the worker has found the list empty
        LinkedList<Runnable> tasks = new LinkedList<Runnable>() {
            @Override
            public boolean isEmpty() {
                boolean empty = super.isEmpty();
                if (empty && late[0] == null) {
                    late[0] = new Thread(() -> queue.enqueue(ran::countDown));
                    late[0].start();
                    try {
                        late[0].join(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                return empty;
            }
        };
        Field field = SerialTaskQueue.class.getDeclaredField("tasks");
        field.setAccessible(true);
        field.set(queue, tasks);
        queue.enqueue(() -> { });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }
}
