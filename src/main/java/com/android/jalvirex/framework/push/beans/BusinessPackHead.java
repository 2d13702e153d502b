/*
 * Holds the ten-byte packet header (1+1+4+4 bytes): two marker bytes defaulting to 0x54 and 0x48,
 * an int message type and an int body length, in the order PriceProtocolUtil writes and reads
 * them.
 */
package com.android.jalvirex.framework.push.beans;

public class BusinessPackHead {
	public final static int HEAD_SIZE = 10;
	
	private byte markerT = 0x54;
	private byte markerH = 0x48;
	private int msgType = 0;
	private int dataLen = 0;

	public int getDataLen() {
		return dataLen;
	}

	public byte getH() {
		return markerH;
	}

	public int getMsgType() {
		return msgType;
	}

	public byte getT() {
		return markerT;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}

	public void setH(byte markerH) {
		this.markerH = markerH;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public void setT(byte markerT) {
		this.markerT = markerT;
	}
}
