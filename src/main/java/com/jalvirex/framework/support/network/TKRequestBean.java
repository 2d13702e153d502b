package com.jalvirex.framework.support.network;

import com.android.jalvirex.framework.network.RequestBean;

/**
 * 请求的来源地址名（引用地址转发前的原地址名）
 */
public class TKRequestBean extends RequestBean {
    private String srcUrlName;

    public String getSrcUrlName() {
        return srcUrlName;
    }

    public void setSrcUrlName(String srcUrlName) {
        this.srcUrlName = srcUrlName;
    }

}
