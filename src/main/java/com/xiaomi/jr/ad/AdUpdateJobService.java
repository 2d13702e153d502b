/*
 * Job run by the periodic update that AdUpdateScheduler registers on Lollipop and later. For the
 * update command it checks the network and the hour in UTC+8, then fetches ads and ends the job
 * when the fetch reports back. Any other command returns false, which ends the job at once.
 */
package com.xiaomi.jr.ad;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.xiaomi.jr.common.utils.NetworkUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AdUpdateJobService extends JobService {
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    private static boolean isUpdateAllowed(Context context) {
        if (!NetworkUtils.isWifiOr3GConnected(context)) {
            return false;
        }

        // UTC+8 时间 9 点以后才允许更新
        long time = System.currentTimeMillis();
        // Hours since the epoch plus 8, modulo 24, give the hour in UTC+8. Example: 02:00 UTC
        // gives 10 and is allowed; 00:30 UTC gives 8 and is not. Hours 9 through 23 pass.
        long hour = (time / HOUR_MILLIS + 8) % 24;
        return hour >= 9;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        PersistableBundle bundle = params.getExtras();
        int command = bundle.getInt(AdLoader.KEY_COMMAND);
        final String url = bundle.getString(AdLoader.KEY_PARAMS_URL);
        if (command == AdLoader.COMMAND_UPDATE) {
            if (!isUpdateAllowed(this)) {
                // Asking for a reschedule makes the scheduler retry under the one-hour exponential
                // backoff set in AdUpdateScheduler.
                jobFinished(params, true);
                return true;
            }
            fetchAds(this, url, params);
            return true;
        }
        return false;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        // Returning false means a job stopped early is not retried; the next periodic run still
        // happens.
        return false;
    }

    private void fetchAds(Context context, String url, final JobParameters params) {
        AdLoader.fetchAds(context, url, new AdManager.UpdateCallback() {

            @Override
            public void onResult(boolean success) {
                // Success or failure, the job ends without a retry and waits for its next periodic
                // run.
                jobFinished(params, false);
            }
        });
    }
}
