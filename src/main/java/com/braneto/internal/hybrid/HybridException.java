/*
 * A checked exception that carries a Response. Each constructor builds or receives that Response
 * and uses its toString() as the exception message, so getMessage and getResponse describe the
 * same result.
 */
package com.braneto.internal.hybrid;

import braneto.hybrid.Response;

public class HybridException extends Exception {
    private static final long serialVersionUID = 1;

    private Response mResponse;

    /**
     * With no arguments, or with only a message, the code defaults to 200.
     */
    public HybridException() {
        super(new Response(200).toString());
        mResponse = new Response(200);
    }

    public HybridException(int code, String message) {
        super(new Response(code, message).toString());
        mResponse = new Response(code, message);
    }

    public HybridException(Response response) {
        super(response.toString());
        mResponse = response;
    }

    public HybridException(String message) {
        super(new Response(200, message).toString());
        mResponse = new Response(200, message);
    }

    public Response getResponse() {
        return mResponse;
    }
}
