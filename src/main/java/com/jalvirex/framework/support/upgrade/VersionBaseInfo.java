/*
 * Plain data holder for an Android update record: software name and number, version name and code,
 * download size, description and module update count, filled and read only through the setters and
 * getters below.
 */
package com.jalvirex.framework.support.upgrade;

/**
 * Android更新实体类
 */

public class VersionBaseInfo {

	/** 软件名称 */
	private String soft_name;
	/** 软件编号 */
	private String soft_no;
	/** 版本名称 */
	private String version_name;
	/** 版本编号 */
	private int version_code;
	/** 下载大小 */
	private String download_size;
	// 描述
	private String description;
	/** 模块更新数 */
	private  int md_update_num;

	/**
	 * Accessors return the fields unchanged; a field never set reads as null for strings and 0 for
	 * the two int counts.
	 */
	public String getDescription() {
		return description;
	}

	public String getDownload_size() {
		return download_size;
	}

	public int getMd_update_num() {
		return md_update_num;
	}

	public String getSoft_name() {
		return soft_name;
	}

	public String getSoft_no() {
		return soft_no;
	}

	public int getVersion_code() {
		return version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDownload_size(String download_size) {
		this.download_size = download_size;
	}

	public void setSoft_name(String soft_name) {
		this.soft_name = soft_name;
	}

	public void setSoft_no(String soft_no) {
		this.soft_no = soft_no;
	}

	public void setVersion_code(int version_code) {
		this.version_code = version_code;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

	/**
	 * Writes md_update_num, the value getMd_update_num returns; its name lacks the capitalised
	 * form the other setters use.
	 */
	public void setmd_update_num(int md_update_num) {
		this.md_update_num = md_update_num;
	}
}
