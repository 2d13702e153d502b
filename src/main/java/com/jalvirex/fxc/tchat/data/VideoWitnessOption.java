/*
 * Holds the settings for joining a video witness session: server address and port, login name and
 * password, room id and password, and staff info text, each with a getter and a setter.
 */
package com.jalvirex.fxc.tchat.data;

public class VideoWitnessOption {
	public VideoWitnessOption() {
	}
	
	/**
	 * Sets the address, port, name and room from its arguments, gives the login and room passwords
	 * fixed defaults and leaves the staff info null; the no-argument constructor leaves every
	 * field at its Java default.
	 */
	public VideoWitnessOption(String videoIp, int videoPort, String loginName, int roomId) {
		this.videoIp = videoIp;
		this.videoPort = videoPort;
		this.loginName = loginName;
		this.roomId = roomId;
		this.loginPwd = "123456";
		this.roomPwd = "";
	}

	/**
	 * 视频服务器ip地址
	 */
	private String videoIp;

	/**
	 * 视频服务器端口
	 */
	private int videoPort;

    /**
     * 用户名
     */
    private String loginName;

    /**
     * 登录密码
     */
    private String loginPwd;

    /**
     * 见证间的ID号
     */
    private int roomId;

    /**
     * 见证间密码
     */
    private String roomPwd;

    /**
     * 见证坐席人员信息
     */
    private String showStaffInfo;

	public String getLoginName() {
		return loginName;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getRoomPwd() {
		return roomPwd;
	}

	public String getShowStaffInfo() {
		return showStaffInfo;
	}

	public String getVideoIp() {
		return videoIp;
	}

	public int getVideoPort() {
		return videoPort;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setRoomPwd(String roomPwd) {
		this.roomPwd = roomPwd;
	}

	public void setShowStaffInfo(String showStaffInfo) {
		this.showStaffInfo = showStaffInfo;
	}

	public void setVideoIp(String videoIp) {
		this.videoIp = videoIp;
	}

	public void setVideoPort(int videoPort) {
		this.videoPort = videoPort;
	}
}
