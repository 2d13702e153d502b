/*
 * Runs calendar reminder work one task at a time behind a calendar permission check. The public
 * entry points wrap their work in BaseReminderTask subclasses and hand them to enqueueTask.
 * Whenever the shared static queue is empty, enqueueTask puts a PermissionCheckTask ahead of the
 * new task and starts that check at once. Each task runs on the single-thread executor and, when
 * its work ends, calls runNext to poll and start the following task. A denied permission drops the
 * whole queue; checkPermission bypasses the queue entirely.
 */
package com.xiaomi.jr.reminder;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.jr.permission.GrantState;
import com.xiaomi.jr.permission.NeedPermission;
import com.xiaomi.jr.permission.PermissionAspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A simple task queueing system used to control dependencies of access permission.
 */
public class ReminderTaskQueue {
    /**
     * Tasks waiting to start; a task is polled before it starts, so the running one is not in
     * here. Every access happens inside a synchronized static method.
     */
    private static Queue<BaseReminderTask> pendingTasks = new LinkedList<>();

    /**
     * Core size 0, at most one thread and an unbounded queue: submitted tasks wait in the queue
     * and a single worker runs them in order, exiting as soon as it idles.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(
            0, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    static void runNext() {
        ReminderTaskQueue.pollAndRun();
    }

    static void cancelAll() {
        ReminderTaskQueue.clearQueue();
    }


    private static synchronized void clearQueue() {
        ReminderTaskQueue.pendingTasks.clear();
    }


    private static synchronized void pollAndRun() {
        BaseReminderTask task = ReminderTaskQueue.pendingTasks.poll();
        if (task != null) {
            task.start();
        }
    }

    /**
     * The head is a check only right after enqueueTask added one to an empty queue; otherwise the
     * head waits for the running task's runNext, so nothing starts here.
     */
    private static synchronized void runHeadIfPermissionTask() {
        if (ReminderTaskQueue.pendingTasks.peek() instanceof PermissionCheckTask) {
            BaseReminderTask permissionTask = ReminderTaskQueue.pendingTasks.poll();
            permissionTask.start();
        }
    }

    public static void cancelReminder(String organizer) {
        ReminderUtil.cancelReminder(organizer);
    }

    /**
     * Example: on an empty queue, scheduling A gives [check, A], and the check is polled and
     * started, leaving [A]. Scheduling B while A waits gives [A, B] with nothing started; A runs
     * once the check grants, then starts B through runNext.
     */
    private static synchronized void enqueueTask(Context context, BaseReminderTask targetTask) {
        if (ReminderTaskQueue.pendingTasks.isEmpty()) {
            ReminderTaskQueue.pendingTasks.add(new PermissionCheckTask(context));
        }
        ReminderTaskQueue.pendingTasks.add(targetTask);
        ReminderTaskQueue.runHeadIfPermissionTask();
    }

    /**
     * Queues the callback behind the waiting reminder tasks; it runs on the main thread when its
     * turn comes, at once when none is waiting (only reminders need the calendar permission).
     */
    public static synchronized void enqueueTask(Context context, final Callback callback) {
        // With nothing pending there is no reminder work to wait for, so the callback is posted to
        // the main thread without starting a permission check.
        if (ReminderTaskQueue.pendingTasks.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(callback::onDone);
            return;
        }
        // The anonymous task keeps the base doInBackground, so it calls runNext before
        // onPostExecute delivers the callback on the main thread.
        enqueueTask(context, new BaseReminderTask() {
            @Override
            protected void onPostExecute(Void aVoid) {
                callback.onDone();
            }
        });
    }

    public static void scheduleReminders(final Context context, final ReminderBatch info) {
        // A null batch or an empty organizer is dropped before queueing, so it never triggers a
        // permission check.
        if (info == null || TextUtils.isEmpty(info.getOrganizer())) {
            return;
        }
        enqueueTask(context, new BaseReminderTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                final ReminderUtil reminderUtil = new ReminderUtil(context);
                reminderUtil.addReminders(info.getOrganizer(), info.getReminders(), info.getPriorMinutes());
                // Calling the base method after the work is what starts the next queued task;
                // leaving it out would stall the queue.
                return super.doInBackground();
            }
        });
    }

    public static void dismissReminder(final Context context, final String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        enqueueTask(context, new BaseReminderTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                new ReminderUtil(context).dismissReminder(id);
                return super.doInBackground();
            }
        });
    }

    public static void addReminder(final Context context, final String organizer,
                                   final String title, final String description,
                                   final long startTime, final long priorMinutes) {
        if (TextUtils.isEmpty(organizer)) {
            return;
        }
        ReminderInfo reminderInfo = new ReminderInfo();
        reminderInfo.setTitle(title);
        reminderInfo.setDescription(description);
        reminderInfo.setStartTime(startTime);
        List<ReminderInfo> list = new ArrayList<>();
        list.add(reminderInfo);
        ReminderBatch reminderBatch = new ReminderBatch();
        reminderBatch.setOrganizer(organizer);
        reminderBatch.setPriorMinutes(priorMinutes);
        reminderBatch.setReminders(list);
        scheduleReminders(context, reminderBatch);

    }

    public static void snoozeReminder(final Context context, final String id,
                                      final long minutes) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        enqueueTask(context, new BaseReminderTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                new ReminderUtil(context).snoozeReminder(id, minutes);
                return super.doInBackground();
            }
        });
    }

    public interface Callback {
        void onDone();
    }

    /**
     * Returns without calling the callback when no organizer was saved. Otherwise it starts a task
     * outside the queue that refreshes reminders; its doInBackground skips runNext, so it never
     * advances the queue, and a non-null callback then runs on the main thread.
     */
    public static void checkPermission(final Context context, final Callback callback) {
        if (TextUtils.isEmpty(ReminderUtil.getSavedOrganizer())) {
            return;
        }
        new BaseReminderTask() {
            @Override
            protected Void doInBackground(Void... voids) {
                new ReminderUtil(context).refreshReminders();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (null != callback) {
                    callback.onDone();
                }
            }
        }.start();
    }

    /**
     * Gate task placed at the head of an empty queue; its outcome decides whether the tasks behind
     * it run or are discarded.
     */
    static class PermissionCheckTask extends BaseReminderTask {
        /**
         * Shared by all instances: the join point is built once in the static initializer, and the
         * annotation is looked up on first use.
         */
        private static JoinPoint.StaticPart permissionJoinPoint;
        private static Annotation permissionAnnotation;

        Context context;

        static {
            initJoinPoints();
        }

        public PermissionCheckTask(Context context) {
            super();
            this.context = context;
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("ReminderUtil.java", PermissionCheckTask.class);
            permissionJoinPoint = factory.makeSJP("method-call",
                    factory.makeMethodSig("82", "performJobInBackground",
                            "com.xiaomi.jr.reminder.ReminderUtil$PermissionCheckTask",
                            "[Lcom.xiaomi.jr.permission.GrantState;", "weavingResult", "", "void"), 83);
        }

        // Routes the call through PermissionAspect, which requests the calendar permissions first.
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                GrantState[] grantStates = new GrantState[0];
                // PermissionCheckClosure.run unpacks the state {this, this, grantStates,
                // joinPoint} and calls invokeCalendarPermission when the advice proceeds; the
                // empty grantStates array is the initial argument.
                JoinPoint joinPoint = Factory.makeJP(permissionJoinPoint, (Object) this, (Object) this,
                        (Object) grantStates);
                PermissionAspect aspect = PermissionAspect.aspectOf();
                Object[] closureState = {this, this, grantStates, joinPoint};
                ProceedingJoinPoint proceedingJoinPoint =
                        new PermissionCheckClosure(closureState).linkClosureAndJoinPoint(4112);
                Annotation annotation = permissionAnnotation;
                // The NeedPermission annotation on a is read by reflection once and cached in the
                // static field.
                if (annotation == null) {
                    annotation = PermissionCheckTask.class.getDeclaredMethod("a", GrantState[].class)
                            .getAnnotation(NeedPermission.class);
                    permissionAnnotation = annotation;
                }
                aspect.aroundCallNeedPermissionMethod(proceedingJoinPoint, (NeedPermission) annotation);
                return null;
            } catch (Throwable throwable) {
                // Rethrows the caught Throwable unchanged, so checked exceptions from the advice
                // leave doInBackground without wrapping.
                throw sneakyThrow(throwable);
            }
        }

        static final void invokeCalendarPermission(PermissionCheckTask task, PermissionCheckTask target,
                                                   GrantState[] grantStates, JoinPoint joinPoint) {
            target.a(grantStates);
        }

        @NeedPermission({"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"})
        private void a(GrantState... grantStates) {
            // Granted starts the next queued task, normally the reminder work this check guarded.
            // Otherwise the queue is emptied, so none of the waiting tasks or callbacks run, and
            // the next enqueue starts a fresh check.
            if (GrantState.isGranted(grantStates)) {
                runNext();
            } else {
                cancelAll();
            }
        }

        /**
         * T is inferred as RuntimeException at the call site, so the caller's throw statement
         * type-checks; the method never returns normally.
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Common base: start submits to the shared single-thread executor, and the default
     * doInBackground only advances the queue, so subclasses that override it call super last.
     */
    private abstract static class BaseReminderTask extends AsyncTask<Void, Void, Void> {
        public void start() {
            executeOnExecutor(executor);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            runNext();
            return null;
        }
    }

}
