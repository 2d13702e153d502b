/*
 * Declares numeric push codes and a single callback, pushQuotationData, that receives a code with
 * its JSON payload. Fields in an interface are implicitly public static final, so every
 * implementer and caller shares these 34 codes.
 */
package com.android.jalvirex.framework.push.interfaces;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface IPush {
	final int PUSH_1000  = 1000;
	final int PUSH_1001  = 1001;
	final int PUSH_1002  = 1002;
	final int PUSH_1004  = 1004;
	final int PUSH_1008  = 1008;
	final int PUSH_1011  = 1011;
	final int PUSH_1013  = 1013;
	final int PUSH_101   = 101;
	final int PUSH_10000 = 10000;
	final int PUSH_10001 = 10001;
	final int PUSH_10003 = 10003;
	final int PUSH_10004 = 10004;
	final int PUSH_10005 = 10005;
	final int PUSH_10008 = 10008;
	final int PUSH_10009 = 10009;
	final int PUSH_10010 = 10010;
	final int PUSH_10011 = 10011;
	final int PUSH_10012 = 10012;
	final int PUSH_10014 = 10014;
	final int PUSH_10015 = 10015;
	final int PUSH_10025 = 10025;
	final int PUSH_10034 = 10034;
	final int PUSH_10035 = 10035;
	final int PUSH_10037 = 10037;
	final int PUSH_20000 = 20000;
	final int PUSH_20001 = 20001;
	final int PUSH_20002 = 20002;
	final int PUSH_20003 = 20003;
	final int PUSH_20004 = 20004;
	final int PUSH_20005 = 20005;
	final int PUSH_20006 = 20006;
	final int PUSH_50000 = 50000;
	final int PUSH_50001 = 50001;
	final int PUSH_50003 = 50003;

	void pushQuotationData(int key, @NonNull JSONObject jsonObject);
}
