/*
 * Supplies the zero-argument function that FinRequestManager's lazy uses to make its
 * key-to-request-list cache, returning a new empty HashMap.
 */
package com.syvonix.lib.applet.request;

import java.util.HashMap;

final class RequestCacheFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
	public static final com.syvonix.lib.applet.request.RequestCacheFactory INSTANCE = new com.syvonix.lib.applet.request.RequestCacheFactory();

	@Override
	@org.jetbrains.annotations.NotNull
	public HashMap invoke() {
		return new HashMap();
	}

	RequestCacheFactory() {
		// An arity of 0 matches Function0, since invoke takes no arguments.
		super(0);
	}
}
