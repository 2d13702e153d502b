/*
 * A checked exception that carries a HybridResponse, so a catcher can reply with getResponse();
 * its message is that response's JSON text.
 */
package com.xiaomi.jr.hybrid;

public class HybridException extends Exception {
    private HybridResponse mResponse;

    /**
     * Without an explicit code, the response uses CODE_ERROR (200).
     */
    public HybridException(String msg) {
        super(new HybridResponse(HybridResponse.CODE_ERROR, msg).toString());
        mResponse = new HybridResponse(HybridResponse.CODE_ERROR, msg);
    }

    public HybridResponse getResponse() {
        return mResponse;
    }

    public HybridException(int code, String error) {
        super(new HybridResponse(code, error).toString());
        mResponse = new HybridResponse(code, error);
    }
}
