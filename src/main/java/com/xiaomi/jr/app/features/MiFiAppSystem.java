/*
 * Adds two reminder actions to the hybrid "System" feature on top of the base System feature. One
 * schedules a ReminderBatch through ReminderTaskQueue, and the other dismisses reminders by a
 * string id. Both answer with HybridResponse.EMPTY at once, whatever the queue then does.
 */
package com.xiaomi.jr.app.features;

import android.content.Context;

import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.reminder.ReminderBatch;
import com.xiaomi.jr.reminder.ReminderTaskQueue;

@HybridFeature2("System")
public class MiFiAppSystem extends com.xiaomi.jr.feature.system.System {
    @HybridMethod(paramClazz = ReminderBatch.class)
    public HybridResponse addAllReminders(HybridRequest<ReminderBatch> request) {
        Context context = HybridUtils.getContext(request);
        ReminderBatch info = request.getData();
        // The whole ReminderBatch payload goes to the queue in one call, which schedules every
        // reminder it holds.
        ReminderTaskQueue.scheduleReminders(context, info);

        return HybridResponse.EMPTY;
    }

    @HybridMethod(paramClazz = String.class)
    public HybridResponse removeAllReminders(HybridRequest<String> request) {
        Context context = HybridUtils.getContext(request);
        String oid = request.getData();
        // The request data is passed through unchanged as the id, so a null or empty payload
        // reaches dismissReminder as it is.
        ReminderTaskQueue.dismissReminder(context, oid);

        return HybridResponse.EMPTY;
    }
}
