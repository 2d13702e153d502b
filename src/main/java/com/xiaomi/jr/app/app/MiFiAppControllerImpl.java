/*
 * Extends the scaffold controller's cache clearing. Before the base clear runs, it cleans share
 * state, cancels agreement retries, clears guard preferences and refreshes the guard receiver
 * registration. It then queues the caller's callback on ReminderTaskQueue instead of running it
 * directly.
 */
package com.xiaomi.jr.app.app;

import android.app.Application;
import android.content.Context;

import androidx.annotation.Keep;

import com.xiaomi.jr.agreement.AgreementManager;
import com.xiaomi.jr.feature.share.ShareController;
import com.xiaomi.jr.guard.GuardManager;
import com.xiaomi.jr.reminder.ReminderTaskQueue;

@Keep
public class MiFiAppControllerImpl extends com.xiaomi.jr.scaffold.app.MiFiAppControllerImpl {

    public MiFiAppControllerImpl(Application application) {
        super(application);
    }

    @Override
    protected void clearCache(Context context, ResetAction callback) {
        ShareController.cleanup(context);
        AgreementManager.getInstance().cancelRetries();
        GuardManager.getInstance().clearPreferences(context);
        GuardManager.getInstance().updateReceiverRegistration(context);
        super.clearCache(context, callback);

        // The callback may be null, in which case it is skipped; when present it runs from the
        // queued task.
        ReminderTaskQueue.enqueueTask(context, () -> {
            if (callback != null) {
                callback.perform();
            }
        });
    }
}
