/*
 * Base for one probe thread that tests a single address and reports back through two callbacks.
 * The static factories build the HTTP or ping probe, and subclasses call onSpeedSuccess or
 * onSpeedFailed from run. A success is dropped once this thread's interrupt flag is set, which
 * lets a router silence the losing probes, while failures are always reported.
 */
package com.android.jalvirex.framework.speed;

abstract class BaseSpeedThread extends Thread{

    /**
     * Read directly by subclasses to derive the host, port and protocol to probe.
     */
    String mAddress;
    private IOnHttpSpeedThreadResponse mResponse;
    private IOnHttpSpeedThreadFailedResponse mFailedResponse;

    BaseSpeedThread(String address, IOnHttpSpeedThreadResponse response
            , IOnHttpSpeedThreadFailedResponse failedResponse) {
        this.mResponse = response;
        this.mAddress = address;
        this.mFailedResponse = failedResponse;
    }

    static HttpConnectSpeedThread getHttpConnectSpeedThread(String address, String speedHttpName,
                                                            IOnHttpSpeedThreadResponse response
            , IOnHttpSpeedThreadFailedResponse failedResponse) {
        return new HttpConnectSpeedThread(address,speedHttpName,response,failedResponse);
    }

    static PingSpeedThread getPingSpeedThread(String address,
                                              IOnHttpSpeedThreadResponse response
            , IOnHttpSpeedThreadFailedResponse failedResponse) {
        return new PingSpeedThread(address,response,failedResponse);
    }

    void onSpeedFailed() {
        mFailedResponse.onFailed(mAddress);
    }

    void onSpeedSuccess() {
        if (!isInterrupted()) {
            mResponse.onSpeedResponse(mAddress);
        }
    }
}
