package com.android.jalvirex.framework.config.parse;

import android.content.Context;

/**
 * 指数行情功能号映射，格式同行情功能号映射
 */
public class IndexConfigXmlParser extends QuoteConfigXmlParser {

    /**
     * Adds nothing. The index file is read exactly like the quote file.
     */
    public IndexConfigXmlParser(Context context) {
        super(context);
    }
}
