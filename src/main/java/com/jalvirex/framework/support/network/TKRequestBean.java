package com.jalvirex.framework.support.network;

import com.android.jalvirex.framework.network.RequestBean;

/**
 * 请求的来源地址名（引用地址转发前的原地址名）
 */
public class TKRequestBean extends RequestBean {
    /**
     * The address name before reference forwarding; null until set.
     */
    private String srcUrlName;
    /** 当前这次应答来自缓存还是网络 */
    private DataResource dataResource = DataResource.NETWORK;

    public String getSrcUrlName() {
        return srcUrlName;
    }

    public void setSrcUrlName(String srcUrlName) {
        this.srcUrlName = srcUrlName;
    }

    public DataResource getDataResource() {
        return dataResource;
    }

    /**
     * Set for each response; a reused bean keeps the last value set.
     */
    public void setDataResource(DataResource dataResource) {
        this.dataResource = dataResource;
    }
}
