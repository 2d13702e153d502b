/*
 * Carries one chat message as a mutable bean: sender and receiver user ids, a private-chat flag
 * and the text. The no-argument constructor leaves the ids at 0, the flag false and the content
 * empty, while the four-argument one sets all four fields.
 */
package com.jalvirex.fxc.tchat.data;

public class ChatBean {

	public ChatBean(){}

	public ChatBean(int mFromUserid, int mToUserid, boolean mSecret, String mContent) {
		this.fromUserid = mFromUserid;
		this.toUserid = mToUserid;
		this.bSecret = mSecret;
		this.content = mContent;
	}

	private int fromUserid = 0;// 发送人userid
	private int toUserid = 0;// 接收人userid
	private boolean bSecret = false;// 是否是私聊
	private String content = "";// 聊天内容

	public int getFromUserid() {
		return fromUserid;
	}

	public void setFromUserid(int fromUserid) {
		this.fromUserid = fromUserid;
	}

	public int getToUserid() {
		return toUserid;
	}

	public void setToUserid(int toUserid) {
		this.toUserid = toUserid;
	}

	public boolean isbSecret() {
		return bSecret;
	}

	public void setbSecret(boolean bSecret) {
		this.bSecret = bSecret;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}


}
