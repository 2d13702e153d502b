/*
 * Pairs a header with an optional body buffer; PriceProtocolUtil.packRequest treats a null or
 * zero-capacity body as empty and writes length 0.
 */
package com.android.jalvirex.framework.push.beans;

import java.nio.ByteBuffer;

public class BusinessPackage {
	private BusinessPackHead head = null;
	private ByteBuffer body = null;
	public ByteBuffer getBody() {
		return body;
	}
	public BusinessPackHead getHead() {
		return head;
	}
	public void setBody(ByteBuffer body) {
		this.body = body;
	}
	public void setHead(BusinessPackHead head) {
		
		this.head = head;
		
	}
}
