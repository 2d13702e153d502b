/*
 * Reads the hardware address of the wlan0 network interface and returns it as content [{"mac":
 * ...}] in a success return. Because isSyncCallBack is true, the same return string is also pushed
 * through the message callback.
 */
package com.jalvirex.account.v4.android.message.handler;

import android.content.Context;

import com.android.thinkive.framework.message.AppMessage;
import com.android.thinkive.framework.message.MessageManager;

import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取mac地址
 */
public class Message50024 extends BaseMessageHandler
{
    public static String getMacAddress()
    {
        try
        {
            // Interfaces not named wlan0 (compared without regard to case) are skipped, and the
            // first match decides the result.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null)
                {
                    // A wlan0 interface without a readable address gives an empty string, not the
                    // fallback value.
                    return "";
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                {
                    // Each byte becomes two uppercase hex digits plus a colon; for example, bytes
                    // 0x0A,0x1B give "0A:1B:", and the trailing colon is then removed to give
                    // "0A:1B".
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0)
                {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        }
        catch (Exception e)
        {
        }
        // Returned when no wlan0 interface exists or enumeration throws, since the exception is
        // swallowed.
        return "02:00:00:00:00:00";
    }

    @Override
    public String handlerMessageSync(Context mContext, AppMessage appMessage)
    {
        // 创建返回数据content
        JSONArray content = new JSONArray();

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("mac", getMacAddress());
            content.put(jsonObject);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // Code 1 with a one-element content array.
        return MessageManager.getInstance(mContext).buildMessageReturn(1, null, content);
    }

    @Override
    protected boolean isSyncCallBack()
    {
        return true;
    }
}
