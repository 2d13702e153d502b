/*
 * Mutable holder of two strings. The setters are package-private, so code outside this package can
 * only fill it through the two-argument constructor.
 */
package com.lorvatix.mobile.sipkeyboard;

public class StringPair {

	private String key;
	private String value;

	public StringPair() {
		super();
	}

	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	final void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	final void setKey(String key) {
		this.key = key;
	}
}
