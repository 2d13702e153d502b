package com.syvonix.lib.applet.request;

import com.syvonix.lib.applet.interfaces.FinCallback;

/**
 * The key groups duplicate requests in FinRequestManager, and the callback is optional.
 */
public final class FinRequest<T> {
	@k.g.a.e_2
	private final FinCallback<T> callback;
	@k.g.a.d_2
	private final String key;
	@k.g.a.d_2
	private final com.syvonix.lib.applet.c.b.a0 request;
	/**
	 * A null key or request throws at once, while a null callback is accepted.
	 */
	public FinRequest(@k.g.a.d_2 String key, @k.g.a.d_2 com.syvonix.lib.applet.c.b.a0 request, @k.g.a.e_2 FinCallback<T> callback) {
		h.c3.w.k0.f(key, "key");
		h.c3.w.k0.f(request, "request");
		this.key = key;
		this.request = request;
		this.callback = callback;
	}

	@k.g.a.e_2
	public final FinCallback<T> getCallback() {
		return callback;
	}

	@k.g.a.d_2
	public final String getKey() {
		return key;
	}

	@k.g.a.d_2
	public final com.syvonix.lib.applet.c.b.a0 getRequest() {
		return request;
	}
	@Override
	@k.g.a.d_2
	public String toString() {
		return "FinRequest(key='" + key + "', request=" + request + ", callback=" + callback + ")";
	}

	// Default-argument constructor: the callback falls back to null when the mask has 4 set.
	public FinRequest(String key, com.syvonix.lib.applet.c.b.a0 request, FinCallback callback, int mask, h.c3.w.w marker) {
		this(key, request, (mask & 4) != 0 ? null : callback);
	}
}
