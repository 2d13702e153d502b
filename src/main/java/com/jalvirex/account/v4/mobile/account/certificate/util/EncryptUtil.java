/*
 * Hashes the ticket bytes, then the witness bytes, then a string obtained by AES-decrypting a
 * constant with AESUtil and Constant.AES_KEY, and returns the MD5 digest as lowercase hex.
 */
package com.jalvirex.account.v4.mobile.account.certificate.util;

import com.android.jalvirex.framework.util.AESUtil;
import com.android.thinkive.framework.util.Constant;

import java.security.MessageDigest;

public class EncryptUtil {
	private final static String ALPHABET="4B3mfIbRARJrbC8kjNOvVjWjVRLpHLVyz8kJuYbvQNtCXQof4fL9xoz2CusE/KRbaSalreMYOIgTZtb1lZIU+Q==";
	public static String encode(String ticket,String witness) {
		byte[] data1=ticket.getBytes();
		byte[] data2=witness.getBytes();
		// A null ticket or witness throws before this try; any exception in decryption or hashing
		// is caught and the method returns an empty string.
		try{
			String key= AESUtil.decrypt(ALPHABET, Constant.AES_KEY);

			final MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data1);
			md.update(data2);
			md.update(key.getBytes());

			return toHex(md.digest());
		}catch(Exception e){

		}
		 return "";
	}

	private static String toHex(byte[] data) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			String str = Integer.toHexString(data[i] & 0x000000FF);
			if (str.length() < 2) {
				sb.append("0");
			}
			sb.append(str);
		}

		return sb.toString();
	}
}
