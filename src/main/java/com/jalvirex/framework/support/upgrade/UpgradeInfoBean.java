package com.jalvirex.framework.support.upgrade;

import java.util.ArrayList;

/**
 * 升级查询的应答：results 为可升级的版本
 */
public class UpgradeInfoBean {
    /**
     * Only getters here, so these values come from the parsed response alone.
     */
    private String error_no;
    private String error_info;
    private ArrayList<VersionInfoBean> results;

    public String getError_no() {
        return error_no;
    }

    public String getError_info() {
        return error_info;
    }

    /**
     * Null unless the response filled it.
     */
    public ArrayList<VersionInfoBean> getResults() {
        return results;
    }

    /** 一个版本：原生安装包或 H5 资源包（isH5 为 1） */
    public static class VersionInfoBean {
        private String soft_no;
        private String soft_name;
        private String version_name;
        /**
         * The numeric version, next to the text of version_name.
         */
        private int version_code;
        private String description;
        private String download_url;
        private String download_size;
        /**
         * 1 marks an H5 resource package; other values a native installation package.
         */
        private int isH5;
        private int update_flag;
        private String md_update_num;

        public String getSoft_no() { return soft_no; }
        public void setSoft_no(String soft_no) { this.soft_no = soft_no; }
        public String getSoft_name() { return soft_name; }
        public void setSoft_name(String soft_name) { this.soft_name = soft_name; }
        public String getVersion_name() { return version_name; }
        public void setVersion_name(String version_name) { this.version_name = version_name; }
        public int getVersion_code() { return version_code; }
        public void setVersion_code(int version_code) { this.version_code = version_code; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public String getDownload_url() { return download_url; }
        public void setDownload_url(String download_url) { this.download_url = download_url; }
        public String getDownload_size() { return download_size; }
        public void setDownload_size(String download_size) { this.download_size = download_size; }
        public int getIsH5() { return isH5; }
        public void setIsH5(int isH5) { this.isH5 = isH5; }
        public int getUpdate_flag() { return update_flag; }
        public void setUpdate_flag(int update_flag) { this.update_flag = update_flag; }
        public String getMd_update_num() { return md_update_num; }
        /**
         * The setter is named setmd_update_num, with a lower-case m.
         */
        public void setmd_update_num(String md_update_num) { this.md_update_num = md_update_num; }
    }
}
