/*
 * Carries the key, the OkHttp request and the optional callback for one call. In
 * FinRequestManager, requests with equal keys are queued together, so only the first one starts a
 * network call and the callbacks of the others are answered from its outcome.
 */
package com.syvonix.lib.applet.request;

import com.syvonix.lib.applet.interfaces.FinCallback;

public final class FinRequest<T> {
	@org.jetbrains.annotations.Nullable
	private final FinCallback<T> callback;
	@org.jetbrains.annotations.NotNull
	private final String key;
	@org.jetbrains.annotations.NotNull
	private final okhttp3.Request request;
	public FinRequest(@org.jetbrains.annotations.NotNull String key, @org.jetbrains.annotations.NotNull okhttp3.Request request, @org.jetbrains.annotations.Nullable FinCallback<T> callback) {
		// A null key or request throws at once, while a null callback is allowed.
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(key, "key");
		kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(request, "request");
		this.key = key;
		this.request = request;
		this.callback = callback;
	}

	@org.jetbrains.annotations.Nullable
	public final FinCallback<T> getCallback() {
		return callback;
	}

	@org.jetbrains.annotations.NotNull
	public final String getKey() {
		return key;
	}

	@org.jetbrains.annotations.NotNull
	public final okhttp3.Request getRequest() {
		return request;
	}
	@Override
	@org.jetbrains.annotations.NotNull
	public String toString() {
		// The request text is included in this string, which FinRequestManager writes to its trace
		// log.
		return "FinRequest(key='" + key + "', request=" + request + ", callback=" + callback + ")";
	}

	// Default-argument constructor: the callback falls back to null when the mask has 4 set.
	public FinRequest(String key, okhttp3.Request request, FinCallback callback, int mask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
		// For example, mask 5 has bit 4 set, so the callback becomes null; mask 0 keeps the given
		// callback.
		this(key, request, (mask & 4) != 0 ? null : callback);
	}
}
