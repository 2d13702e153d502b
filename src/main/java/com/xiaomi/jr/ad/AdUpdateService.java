package com.xiaomi.jr.ad;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.jr.common.utils.NetworkUtils;

/**
 * Started service that the pre-Lollipop alarm triggers. For the update command it fetches ads when
 * wifi or 3G is connected and stops itself once the fetch reports a result; without a connection
 * it stops immediately.
 */
public class AdUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isWifiOr3GConnected(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Lets the analytics SDK see the start command before it is handled.
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        if (intent != null) {
            int command = intent.getIntExtra(AdLoader.KEY_COMMAND, 0);
            String url = intent.getStringExtra(AdLoader.KEY_PARAMS_URL);
            // A null intent or any other command neither fetches nor stops the service here.
            if (command == AdLoader.COMMAND_UPDATE) {
                if (isNetworkAvailable(this)) {
                   fetchAds(this, url);
                } else {
                    stopSelf();
                }
            }
        }
        // START_NOT_STICKY: the system does not recreate the service if it is killed before
        // finishing.
        return Service.START_NOT_STICKY;
    }

    private void fetchAds(Context context, String url) {
        AdLoader.fetchAds(context, url, new AdManager.UpdateCallback() {
            @Override
            public void onResult(boolean success) {
                // Stops on either outcome; the alarm starts the service again on its next daily
                // run.
                stopSelf();
            }
        });
    }
}
