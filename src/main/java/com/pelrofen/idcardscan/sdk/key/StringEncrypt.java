/*
 * Hashes a string with a named MessageDigest algorithm and renders the digest as lowercase
 * hexadecimal.
 */
package com.pelrofen.idcardscan.sdk.key;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringEncrypt {


	public static String Encrypt(String strSrc, String encName) {
		MessageDigest md = null;
		String strDes = null;
		byte[] bt = null;
		try {
			// getBytes uses the platform default charset. A null or empty algorithm name falls
			// back to SHA-256, and an unknown one returns null.
			bt = strSrc.getBytes();
			if (encName == null || encName.equals("")) {
				encName = "SHA-256";
			}
			md = MessageDigest.getInstance(encName);
			md.update(bt);
			strDes = bytes2Hex(md.digest()); // to HexString
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		return strDes;
	}

	public static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF maps the signed byte to 0–255, and a single digit gets a leading
			// zero, e.g. byte 10 gives "a", then "0a".
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

	public static void main(String[] args) {
		String test = "657485sdffdsaf11111111111111111";
		Encrypt(test, "");
	}

}
