/*
 * Receives the sorted speed results, or null when a socket test is throttled.
 */
package com.android.jalvirex.framework.speed;

import java.util.List;

public interface SpeedResponseListener {
     void onResponseSpeedTime(List<SocketSpeedThread.SocketSpeedResponse> socketSpeedResponseList);
}
