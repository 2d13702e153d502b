package com.syvonix.lib.applet.request;

import java.util.HashMap;

/**
 * Each invoke returns a new empty HashMap, used for FinRequestManager's lazy request cache.
 */
final class RequestCacheFactory extends h.c3.w.m0 implements h.c3.v.a {
	public static final com.syvonix.lib.applet.request.RequestCacheFactory INSTANCE = new com.syvonix.lib.applet.request.RequestCacheFactory();

	@Override
	@k.g.a.d_2
	public HashMap invoke() {
		return new HashMap();
	}

	RequestCacheFactory() {
		super(0);
	}
}
