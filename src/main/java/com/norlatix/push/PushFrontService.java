/*
 * Runs a foreground service that shows an ongoing custom notification and stops when asked.
 * onStartCommand reads the operation extra. OPERATION_START sets up the channel, builder and
 * RemoteViews in showNotification, then calls startForeground and sets the static running flag.
 * The close operation comes from the notification's own PendingIntent and calls stopSelf;
 * onDestroy then clears the flag. The channel and builder stay in fields and are reused on later
 * starts, while onCreate makes a new RemoteViews for each instance.
 */
package com.norlatix.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.norlatix.common.data.NotificationIconConfig;
import com.norlatix.wallet.platform.R;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PushFrontService extends Service {

    private final String TAG = PushFrontService.class.getSimpleName();
    public static final String OPERATION_KEY = "operation";
    public static final int OPERATION_START = 0x01;
    /**
     * Private operation value, sent only by the close PendingIntent built in showNotification.
     */
    private final int closeOperation = 0x02;
    private static final int NOTIFICATION_ID = 0x01;

    /**
     * Static so that isRunning works without a service instance; true from a handled start until
     * onDestroy.
     */
    private static boolean running = false;
    private Context context;
    private RemoteViews remoteViews;
    /**
     * The same id names the channel and the builder's target, so the notification posts into the
     * channel created here.
     */
    private final String channelId = "0";
    private NotificationCompat.Builder notificationBuilder = null;
    private NotificationChannel notificationChannel = null;
    private NotificationManager notificationManager = null;

    public PushFrontService() {

    }

    /**
     * Precondition: the drawable needs a positive intrinsic width and height, because createBitmap
     * rejects other sizes. Opaque drawables get the smaller RGB_565 format; any transparency keeps
     * alpha with ARGB_8888.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();//获取drawable长度
        int high = drawable.getIntrinsicHeight();//获取drawable高度
        /**
         * 记住，必须设置drawable边界 否则不会出现图片
         */
        Bitmap bitmap = Bitmap.createBitmap(width, high, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);// 建立对应
        // bitmap
        Canvas canvas = new Canvas(bitmap);// 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, high);
        drawable.draw(canvas);// 把drawable内容画到画布中
        return bitmap;
    }

    private void showNotification() {
        // The channel is created once, only on API 26 and later; notificationManager is assigned
        // only in this branch.
        if (notificationChannel == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationChannel = new NotificationChannel(channelId,
                    getResources().getString(R.string.norlatix_mic_merchants_channelname), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Built once per service instance; the large icon stays null when no drawable is
        // configured.
        if (notificationBuilder == null) {
            Drawable drawable = NotificationIconConfig.getInstance().getLargeIcon();
            Bitmap bitmap = null;
            if (drawable != null) {
                bitmap = drawableToBitmap(drawable);
            }
            Log.i(TAG, "drawable and bitmap is null ? = " + String.valueOf(drawable == null) + ":" + String.valueOf(bitmap == null));
            notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setLargeIcon(bitmap)
                    .setSmallIcon(NotificationIconConfig.getInstance().getSmallIconId())
                    .setContentTitle(getResources().getString(R.string.norlatix_mic_merchants_contenttitle))
                    .setContentText(getResources().getString(R.string.norlatix_mic_merchants_contentext))
                    .setContent(remoteViews)
                    .setAutoCancel(false)
                    .setOngoing(true);
        }
        // The custom layout's image reuses the builder's icon: from API 23 the large icon, or the
        // small icon when there is no large icon; below 23 the small icon's resource id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Icon icon = notificationBuilder.build().getLargeIcon();
            if (icon == null) {
                Log.i(TAG, "LargeIcon is null");
                icon = notificationBuilder.build().getSmallIcon();
            }
            Log.i(TAG, "icon is null ? = " + String.valueOf(icon == null));
            remoteViews.setImageViewIcon(R.id.image_icon, icon);
        } else {
            Log.i(TAG, "VERSION.SDK_INT < 23");
            int resourceId = notificationBuilder.build().icon;
            remoteViews.setImageViewResource(R.id.image_icon, resourceId);
        }
        remoteViews.setTextViewText(R.id.tv_title, getResources().getString(R.string.norlatix_mic_merchants_contenttitle));
        remoteViews.setTextViewText(R.id.tv_content, getResources().getString(R.string.norlatix_mic_merchants_contentext));

        // A tap on the custom layout body sends a PendingIntent for an empty intent with request
        // code 0; each getService call is wrapped by analytics hooks given the same arguments.
        Intent intentInit = new Intent();
        PushAutoTrackHelper.hookIntentGetService(context, 0, intentInit, 0);
        PendingIntent initPendingIntent = PendingIntent.getService(context, 0, intentInit, 0);
        PushAutoTrackHelper.hookPendingIntentGetService(initPendingIntent, context, 0, intentInit, 0);
        remoteViews.setOnClickPendingIntent(R.id.ll_customNotification, initPendingIntent);

        // Close request. Request code 1 keeps this PendingIntent apart from the one above, and
        // FLAG_UPDATE_CURRENT refreshes its extras. Tapping the notification or the cancel image
        // sends the close operation back to onStartCommand.
        Intent intent = new Intent(this, PushFrontService.class);
        intent.putExtra(OPERATION_KEY, closeOperation);

        PushAutoTrackHelper.hookIntentGetService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent p = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetService(p, context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationBuilder.setContentIntent(p);
        remoteViews.setOnClickPendingIntent(R.id.image_cancel, p);
    }

    /**
     * Reports true between a handled OPERATION_START and onDestroy.
     */
    public static boolean isRunning() {
        return running;
    }

    private static void setRunning(boolean run) {
        running = run;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        if (remoteViews != null) {
            remoteViews.removeAllViews(R.layout.norlatix_push_notification);
            remoteViews = null;
        }
        // showNotification fills this before the first startForeground.
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.norlatix_push_notification);
    }

    @Override
    public void onDestroy() {
        // Clears the flag however the service stops, whether through closeNotification or by the
        // system.
        setRunning(false);
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        Log.i(TAG, "onStartCommand");
        // After a sticky restart the intent is null; the service then stops itself instead of
        // showing the notification again.
        if (intent == null) {
            Log.i(TAG, "onStartCommand intent is null");
            closeNotification();
            return START_STICKY;
        }
        int operation = intent.getIntExtra(OPERATION_KEY, -1);
        switch (operation) {
            case OPERATION_START:
                // The ongoing notice keeps the service in the foreground while it runs.
                showNotification();
                // Must follow showNotification, which creates notificationBuilder on first use;
                // the fixed id makes later starts replace the same notification.
                startForeground(NOTIFICATION_ID, notificationBuilder.build());
                setRunning(true);
                break;
            case closeOperation:
                closeNotification();
                break;
            default:
                Log.i(TAG, "no match case");
                break;
        }

        return START_STICKY;
        // 返回START_STICKY，系统将会尝试重新创建service，并且，会调用onStartCommand方法，但是不会传递之前Intent对象
        // 注意：在onStartCommand方法中判断接收到的intent参数如果为空，做相应的处理！
    }

    /**
     * Stopping the service removes its foreground notification and leads to onDestroy, which
     * resets running.
     */
    public void closeNotification() {
        Log.i(TAG, "closeNotification");
        stopSelf();
    }
}
