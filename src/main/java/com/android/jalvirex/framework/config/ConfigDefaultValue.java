/*
 * Holds a fixed default for the word file open mode and a mutable, deprecated product type.
 */
package com.android.jalvirex.framework.config;

//配置默认值类
public class ConfigDefaultValue {

	public static final String DEF_TBS_WORD_OPEN_MODE = "0";//word文件打开默认配置
	
	@Deprecated
    public static String DEF_PRODUCT_TYPE = "NORMAL";
   
}
