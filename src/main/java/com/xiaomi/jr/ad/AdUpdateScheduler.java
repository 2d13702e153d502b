/*
 * Registers a daily background ad update. Below Lollipop it sets an inexact repeating RTC alarm
 * that starts AdUpdateService. Otherwise it schedules a persisted periodic job for
 * AdUpdateJobService. Both paths carry the update command and the fetch URL, which the service or
 * job passes on to AdLoader.fetchAds.
 */
package com.xiaomi.jr.ad;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.utils.MifiLog;

import java.util.Calendar;

public class AdUpdateScheduler {

    @UncheckedException
    private static void scheduleAdCheckUpdate(Context context, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            // Only today's hour and minute change. (int) (random × 15) is 0 to 14, so the hour is
            // 9 to 23; for example 0.5 gives 7 + 9 = 16. A time already past today means the first
            // alarm is due immediately.
            calendar.set(Calendar.HOUR_OF_DAY, (int) (Math.random() * 15) + 9);
            calendar.set(Calendar.MINUTE, (int) (Math.random() * 60));

            Intent updateIntent = new Intent(context, AdUpdateService.class);
            updateIntent.putExtra(AdLoader.KEY_COMMAND, AdLoader.COMMAND_UPDATE);
            updateIntent.putExtra(AdLoader.KEY_PARAMS_URL, url);
            // The analytics SDK hooks get the same arguments as PendingIntent.getService, before
            // and after it is created.
            PushAutoTrackHelper.hookIntentGetService(context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // With the same request code and FLAG_UPDATE_CURRENT, calling init again updates the
            // extras (such as a new URL) on the existing PendingIntent, and the alarm set with it
            // replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetService(pendingIntent, context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC alarms do not wake a sleeping device; the first run is at the computed time,
            // then about once a day.
            alarm.setInexactRepeating(AlarmManager.RTC,
                    calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(
                    Context.JOB_SCHEDULER_SERVICE);
            PersistableBundle params = new PersistableBundle();
            params.putInt(AdLoader.KEY_COMMAND, AdLoader.COMMAND_UPDATE);
            params.putString(AdLoader.KEY_PARAMS_URL, url);
            ComponentName appInfo = new ComponentName(context, AdUpdateJobService.class);
            // Job id 1 is fixed, so scheduling again replaces the existing job. The backoff
            // applies when AdUpdateJobService asks for a retry outside the allowed hours.
            jobScheduler.schedule(new JobInfo.Builder(1, appInfo)
                    .setPeriodic(AlarmManager.INTERVAL_DAY).setPersisted(true)
                    .setExtras(params).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setBackoffCriteria(60 * 60 * 1000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL)
                    .build());
        }
    }

    /**
     * 初始化
     */
    public static void init(Context context, String url) {
        MifiLog.d("StartupService.init");
        scheduleAdCheckUpdate(context, url);
    }
}
