/*
 * Handles a location request by asking for fine and coarse location and phone-state permissions.
 * On grant, it starts the LocationService instance with a listener that stops the service on its
 * first callback. That location is turned into JSON and sent with returnMessageResultAsync and
 * 60056, posted to the framework handler, while the synchronous reply is code 1.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.Manifest;
import android.content.Context;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;
import com.jalvirex.fxc.open.base.tools.AbsPermissionCallback;
import com.jalvirex.account.v4.android.common.LocationService;
import com.jalvirex.fxc.open.base.tools.PermissionTools;
import com.jalvirex.fxc.open.base.tools.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位接口
 */
public class Message60010 extends BaseMessageHandler {
    /**
     * Holds the context from the most recent call; onGrant reads this field rather than the
     * parameter, so a later call on the same instance replaces it.
     */
    Context mContext;

    @Override
    public String handlerMessageSync(final Context context, AppMessage message) {
        mContext = context;
        PermissionTools.showPermissionDescription(
                context,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                new AbsPermissionCallback(context, ResourceUtil.getString(context, "TK_PERMISSION_DENIED_60010")) {
                    @Override
                    public void onGrant() {
                        startLocation(mContext);
                    }
                });
        return MessageManager.getInstance(context).buildMessageReturn(1, null, null);
    }

    /**
     * 权限授予后开始定位
     */
    private void startLocation(Context context) {
        final LocationService locationService = LocationService.getInstance(context);
        locationService.setLocationListener(new LocationService.LocationListener() {
            @Override
            public void onReceiveLocation(LocationService.Location location) {
                // Stopping on the first callback means one location is reported per request.
                locationService.stopLocation();
                returnLocationToH5(location);
            }
        });
        // The listener is installed before startLocation is called.
        locationService.startLocation();
    }

    public void returnLocationToH5(LocationService.Location location) {
        final JSONObject jsonObject = new JSONObject();
        try {
            if (location != null) {
                jsonObject.put("errorNo", location.getCode());
                jsonObject.put("errorInfo", location.getMessage());
                jsonObject.put("province", location.getProvince());
                jsonObject.put("city", location.getCity());
                // lon and lat are sent as strings from the WG fields, and only when a GPS value is
                // present.
                if (location.getGps() != null) {
                    jsonObject.put("lon", String.valueOf(location.getGps().getWgLon()));
                    jsonObject.put("lat", String.valueOf(location.getGps().getWgLat()));
                }
            } else {
                // A null location yields errorNo "-6001001" with a failure message and no
                // coordinates.
                jsonObject.put("errorNo", "-6001001");
                jsonObject.put("errorInfo", "定位失败");
            }
            // The reply is posted to the framework handler rather than sent from the listener
            // callback.
            JalvirexInitializer.getInstance().getHandler().post(new Runnable() {
                public void run() {
                    returnMessageResultAsync(jsonObject,60056);
                }
            });
        } catch (JSONException ex) {
        }
    }
}
