/*
 * Picks a gateway address for a config bean. A saved preferred address is reused while it is still
 * fresh and reachable; otherwise a full station speed test runs. The saved value has the form
 * time@@address, and after 20:00 each day a value saved before that cutoff is discarded. However a
 * result arrives, the wrapping listener passes it to the caller, stores the chosen address on the
 * bean, and saves it together with the remaining valid addresses.
 */
package com.android.jalvirex.framework.speed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.thinkive.framework.JalvirexInitializer;
import com.android.thinkive.framework.ThreadManager;
import com.android.jalvirex.framework.config.AddressConfigBean;
import com.android.jalvirex.framework.util.FormatUtil;
import com.android.jalvirex.framework.util.Log;
import com.android.jalvirex.framework.util.PreferencesUtil;
import com.android.jalvirex.framework.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoadPattern extends BaseRouter {

    private String timeFlagValue;

    @Override
    public void route(@NonNull AddressConfigBean addressConfigBean, SpeedResponseListener externalListener) {
        if (addressConfigBean == null) {
            Log.w("go to route but addressConfigBean is null !!! may be something wrong !!!");
            return;
        }
        // Called with a null listener so that results reach the caller only through the wrapper
        // built below. The inherited priorityValue is read after this call.
        super.route(addressConfigBean, null);

        if (!TextUtils.isEmpty(priorityValue)) {
            if (priorityValue.contains("@@")) {
                String[] priorityArray = priorityValue.split("@@");
                timeFlagValue = priorityArray[0];
                priorityValue = priorityArray[1];
                addressConfigBean.setPriorityValue(priorityValue);
            }
        }
        // 20点时间点
        Date borderlineDate = TimeUtils.getDate(TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)) + " 00:00:00", 20L, 3600000);
        // 当前时间
        Date nowDate = TimeUtils.getNowDate();
        // 保存在文件里面时间
        Date saveDate = TextUtils.isEmpty(timeFlagValue) ? null : TimeUtils.string2Date(timeFlagValue);

        // Example: the cutoff is today 20:00 and now is 20:15. A flag from yesterday 21:30 is
        // before the cutoff, so priorityValue is cleared and a full test runs. A flag from today
        // 20:05 keeps the address. Before 20:00 the saved address is kept whatever its age.
        if (saveDate != null && nowDate.getTime() > borderlineDate.getTime()) {
            Log.w("过晚上八点了 ，连接时判断下 saveDate = " + saveDate.toLocaleString());
            if (saveDate.getTime() < borderlineDate.getTime()) {
                Log.w("达到了时间阈值，需要重新测速选择网关 !!!");
                priorityValue = null;
            } else {
                Log.w("未达到了时间阈值，不需要重新测速选择网关 !!!");
            }
            Log.w(String.format("nowDate = %s borderlineDate = %s  saveDate = %s priorityValue = %s",
                    nowDate.toString(), borderlineDate.toString(), saveDate.toString(), priorityValue));
        }

        final SpeedResponseListener listener = new SpeedResponseListener() {
            @Override
            public void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> responseList) {
                // The caller gets the list before its head is removed, so it sees every entry.
                if (externalListener != null) {
                    externalListener.onResponseSpeedTime(responseList);
                }
                SocketSpeedThread.SocketSpeedResponse response = responseList.remove(0);
                addressConfigBean.setPriorityValue(response.urlAddress);

                //保存最优地址
                String priorityValue = TimeUtils.getNowString() + "@@" + response.urlAddress;
                Log.w("save LoadPattern _PriorityValue: " + priorityValue);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + "_PriorityValue", priorityValue);

                //保存可用的地址列表
                String values = FormatUtil.getSpeedValidAddressAndRemoveInvalid(responseList);
                PreferencesUtil.putString(JalvirexInitializer.getInstance().getContext(), addressConfigBean.getName() + "_ValidValues", values);
                Log.w("save _ValidValues: " + values);

            }
        };

        if (!TextUtils.isEmpty(priorityValue)) {
            SocketSpeedThread socketSpeedThread = new SocketSpeedThread(priorityValue, new SocketSpeedThread.SocketSpeedListener() {
                @Override
                public void onSocketSpeedResponse(@NonNull SocketSpeedThread.SocketSpeedResponse response) {
                    // A spent time of exactly 10000 ms sends the bean to a full station test. Any
                    // other value counts as the result and is passed on as a one-item list.
                    if (response.spentMillis == 10000) {
                        Log.w("priorityValue is enabled doSpeed()");
                        stationSpeedStart(addressConfigBean, externalListener != null, listener);
                    } else {
                        List<SocketSpeedThread.SocketSpeedResponse> list = new ArrayList<>();
                        list.add(response);
                        listener.onResponseSpeedTime(list);
                    }
                }
            });
            socketSpeedThread.setLbMode(addressConfigBean.getLbMode());
            if (isSpeedThreadPoolMode) {
                ThreadManager.getInstance().submit(socketSpeedThread);
            } else {
                socketSpeedThread.start();
            }
        } else {
            stationSpeedStart(addressConfigBean, externalListener != null, listener);
        }
    }
}
