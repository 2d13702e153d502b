/*
 * Pings every address in a list through NetWorkUtil and turns each ping time into a
 * SocketSpeedResponse. It then sorts the responses fastest first and hands the list to the
 * listener on this thread.
 */
package com.android.jalvirex.framework.speed;

import com.android.thinkive.framework.util.NetWorkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 网络测速的ping线程
 */
public class SpeedPingThread extends Thread {
    private ArrayList<String> urlAddress;
    private SpeedResponseListener listener;

    public SpeedPingThread(ArrayList<String>urlAddress,SpeedResponseListener listener){
        this.urlAddress = urlAddress;
        this.listener = listener;
    }
    @Override
    public void run() {
        // Results are paired with addresses by index, so pingAddressList has to return one decimal
        // time string per address, in the same order; Long.parseLong throws on anything else.
        List<String> pingUrlList = NetWorkUtil.pingAddressList(urlAddress);
        List<SocketSpeedThread.SocketSpeedResponse> socketSpeedResponseList = new ArrayList<>();
        SocketSpeedThread.SocketSpeedResponse socketSpeedResponse;
        for (int i = 0; i < pingUrlList.size(); i++) {
            socketSpeedResponse = new SocketSpeedThread.SocketSpeedResponse();
            socketSpeedResponse.urlAddress = urlAddress.get(i);
            socketSpeedResponse.spentMillis = Long.parseLong(pingUrlList.get(i));
            socketSpeedResponseList.add(socketSpeedResponse);
        }
        /** 重排序 */
        Collections.sort(socketSpeedResponseList, new Comparator<SocketSpeedThread.SocketSpeedResponse>() {

            @Override
            public int compare(SocketSpeedThread.SocketSpeedResponse sourceSocketSpeedResponse, SocketSpeedThread.SocketSpeedResponse destinationSocketSpeedResponse) {
                // 升序
                int sub = (int) (sourceSocketSpeedResponse.spentMillis - destinationSocketSpeedResponse.spentMillis);

                // 当一个参加，一个不参加的时候，参加站点选择的地址排在前面
                if (sourceSocketSpeedResponse.isJoinStationSelect && !destinationSocketSpeedResponse.isJoinStationSelect) {
                    sub = -1;
                } else if (!sourceSocketSpeedResponse.isJoinStationSelect && destinationSocketSpeedResponse.isJoinStationSelect) {
                    sub = 1;
                }

                return sub;
            }
        });
        // With a null listener the sorted list is simply dropped.
        if(listener!=null){
            listener.onResponseSpeedTime(socketSpeedResponseList);
        }
    }
}
