/*
 * Contract for XML config parsers: parseXml loads a resource, and release frees the parser's
 * state.
 */
package com.android.jalvirex.framework.config.parse;

public interface IParse {
	
	/**
	 * 释放指定属性
	 */
	public void release();
	
	/**
	 * 解析指定的xml文件，并保存入相应bean
	 */
	public void parseXml(String fileName);
	

}
