/*
 * Mutable holder pairing text content with signature bytes and a validity flag; setters store the
 * given references directly and getters return them unchanged.
 */
package com.jalvirex.account.v4.mobile.account.certificate.sign;

public class SignatureData {
	private String content;
	private byte[] signature;
	private boolean valid;
	
	public String getContent() {
		return content;
	}

	public byte[] getSignature() {
		return signature;
	}

	public boolean isValid() {
		return valid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}

}
