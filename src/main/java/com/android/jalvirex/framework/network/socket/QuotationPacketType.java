/*
 * Lists the quotation packet kinds, each with a Chinese description; each constant is one shared
 * instance, so setXmlPath affects all users of it.
 */
package com.android.jalvirex.framework.network.socket;

/**
 * 行情数据包类型
 * 
 * 
 */
public enum QuotationPacketType {
	A_Quotation("A股行情数据类型"), HK_Quotation("港股行情数据类型"), Futures_Quotation(
			"期货行情数据类型"), Index_Quotation("指数行情数据类型");

	private String desc;
	private String xmlPath;

	private QuotationPacketType(String type) {
		this.desc = type;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}
}
