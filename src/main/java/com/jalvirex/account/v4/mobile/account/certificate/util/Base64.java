/*
 * Thin wrappers over Bouncy Castle's Base64 encoder; string inputs and outputs go through the
 * platform default charset via getBytes and new String.
 */
package com.jalvirex.account.v4.mobile.account.certificate.util;

public class Base64 {

	public static byte[] decode(String data) {
		return org.bouncycastle.util.encoders.Base64.decode(data.getBytes());
	}

	public static String encode(String data) {
		return new String(org.bouncycastle.util.encoders.Base64.encode(data
				.getBytes()));
	}

	public static String encode(byte[] data) {
		return new String(org.bouncycastle.util.encoders.Base64.encode(data));
	}
}
