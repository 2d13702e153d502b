/*
 * Answers a location request in two stages: the returned string only says whether the request went
 * ahead, and the coordinates reach the page later through the message manager's asynchronous JS
 * callback. It refuses with an error code when neither the network nor the GPS provider is on, or
 * when the privacy agreement is unsigned. Otherwise it sends the last known fix at once if there
 * is one, or else registers a listener that reports the first fix and then unregisters itself. The
 * static pendingListener links separate requests, so each new one displaces the listener of the
 * one before.
 */
package com.android.jalvirex.framework.message.handler;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.IMessageHandler;
import com.android.thinkive.framework.message.MessageManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *     Project    : LocationParam
 *     Function   : 获取地理地址信息
 *     ProjectName: JalvirexMobileFramework
 * </pre>
 */
public class Message50025 implements  IMessageHandler{

    /**
     * 通过传入的Location对象，返回给H5经纬度
     * @param location
     */
    private void returnToH5(Location location, Context context, AppMessage appMessage) {
        // Only latitude and longitude carry data; province, city and address go out as empty
        // strings and paramExt as an empty object.
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        JSONObject returnObject = new JSONObject();
        try {
            returnObject.put("lat", lat);
            returnObject.put("lng", lng);
            returnObject.put("province", "");
            returnObject.put("city", "");
            returnObject.put("address", "");
            returnObject.put("paramExt", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The coordinates travel through the callback tied to the original message, not through
        // handlerMessage's return value.
        MessageManager.getInstance().onJsAsynCallback(appMessage, returnObject);
    }

    /**
     * Reassigned on each call; the listener made in that call removes itself through this field.
     */
    private LocationManager locationManager;
    // Static, since a new handler instance answers each message: at most one request waits for a
    // fix, and a new request replaces it.
    private static LocationListener pendingListener;
    @Override
    public String handlerMessage(Context context, AppMessage appMessage) {
        String resultJson = "";
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // 判断定位功能是否打开
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // With both providers off nothing else runs, so a listener from an earlier request
            // stays registered.
            resultJson = MessageManager.getInstance(context).buildMessageReturn(
                    -6001001, "定位失败，请检查网络或GPS是否可用",
                    null);
            return resultJson;
        }

        // 判断用户是否已经签署过隐私协议
        if(!JalvirexInitializer.getInstance().isSignPrivacyAgreement()){
            resultJson = MessageManager.getInstance(context).buildMessageReturn(
                    -6001002, "定位失败，因政策要求，未签署隐私协议, 不可定位",
                    null);
            return resultJson;
        }

        LocationListener locationListener = new LocationListener() {
            // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.e("asos", "onStatusChanged");
            }

            // Provider被enable时触发此函数，比如GPS被打开
            @Override
            public void onProviderEnabled(String provider) {
                Log.e("asos", "onProviderEnabled");
            }

            // Provider被disable时触发此函数，比如GPS被关闭
            @Override
            public void onProviderDisabled(String provider) {
                Log.e("asos", "onProviderDisabled");
            }

            //当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
            @Override
            public void onLocationChanged(Location location) {
                if (location != null) {
                    //移除定位监听
                    locationManager.removeUpdates(this);
                    // Clears the shared slot only if it still points here, so a stale listener
                    // cannot drop the listener of a newer request.
                    if (pendingListener == this) {
                        pendingListener = null;
                    }
                    //传递数据到h5
                    returnToH5(location, context, appMessage);
                }
            }
        };
        // An earlier request that is still waiting is removed here and never gets its callback.
        if (pendingListener != null) {
            locationManager.removeUpdates(pendingListener);
        }
        pendingListener = locationListener;
        // 尝试定位上次的地址
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                //传递数据到h5
                returnToH5(location, context, appMessage);
            } else {
                // Time 0 and distance 0 ask for updates as often as the provider sends them; the
                // listener stops after the first non-null fix.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
            }
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                //传递数据到h5
                returnToH5(location, context, appMessage);
            } else {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
            }
        }
        // Code 1 here only means the request went ahead; the location arrives through the JS
        // callback.
        resultJson = MessageManager.getInstance(context).buildMessageReturn(1, null, null);
        return resultJson;
    }

}
