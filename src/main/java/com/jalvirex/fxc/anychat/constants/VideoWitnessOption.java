package com.jalvirex.fxc.anychat.constants;

/**
 * Connection and room settings for one video witness session; plain holder with no validation.
 */
public class VideoWitnessOption {
	/**
	 * appId
	 */
	private String appId;
	/**
	 * 视频服务IP地址
	 */
	private String videoIp;
	/**
	 * 视频服务端口
	 */
	private int videoPort;
	/**
	 * 用户名，登录时需要用该用户名
	 */
	private String loginName;
	/**
	 * 用户登录的时候需要的密码，我们这里统一定死为"123456"
	 */
	private String loginPwd;
	/**
	 * 见证房间号
	 */
	private int roomId;
	/**
	 * 房间密码，用户注册和登录房间时需要用密码,我们这里一般为""
	 */
	private String roomPwd;
	/**
	 * 视频见证时房间名称
	 */
	private String roomName;
	/**
	 * 是否显示见证工作人员信息，显示传值：1 不显示传值：0
	 */
	private String showStaffInfo;
	
	/**
	 * Leaves loginPwd and roomPwd null, unlike the other constructor, so callers using this one
	 * must set them before use.
	 */
	public VideoWitnessOption() {}
	
	/**
	 * appId, roomName and showStaffInfo stay null until set.
	 */
	public VideoWitnessOption(String videoIp, int videoPort,
			String loginName, int roomId) {
		this.videoIp = videoIp;
		this.videoPort = videoPort;
		this.loginName = loginName;
		this.roomId = roomId;
		// Fixed login password, as the field comment states.
		this.loginPwd = "123456";
		// Empty room password, as the field comment states.
		this.roomPwd = "";
	}
	/**
	 * @return the appId
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * @param appId the appId to set
	 */
	public void setAppId(String appId) {
		this.appId = appId;
	}
	/**
	 * @return the videoIp
	 */
	public String getVideoIp() {
		return videoIp;
	}
	/**
	 * @param videoIp the videoIp to set
	 */
	public void setVideoIp(String videoIp) {
		this.videoIp = videoIp;
	}
	/**
	 * @return the videoPort
	 */
	public int getVideoPort() {
		return videoPort;
	}
	/**
	 * @param videoPort the videoPort to set
	 */
	public void setVideoPort(int videoPort) {
		this.videoPort = videoPort;
	}
	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}
	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * @return the loginPwd
	 */
	public String getLoginPwd() {
		return loginPwd;
	}
	/**
	 * @param loginPwd the loginPwd to set
	 */
	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}
	/**
	 * @return the roomId
	 */
	public int getRoomId() {
		return roomId;
	}
	/**
	 * @param roomId the roomId to set
	 */
	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}
	/**
	 * @return the roomPwd
	 */
	public String getRoomPwd() {
		return roomPwd;
	}
	/**
	 * @param roomPwd the roomPwd to set
	 */
	public void setRoomPwd(String roomPwd) {
		this.roomPwd = roomPwd;
	}
	/**
	 * @return the roomName
	 */
	public String getRoomName() {
		return roomName;
	}
	/**
	 * @param roomName the roomName to set
	 */
	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	
	public String getShowStaffInfo() {
		return showStaffInfo;
	}

	/**
	 * Expected to be "1" to show staff info or "0" to hide it; any string is accepted.
	 */
	public void setShowStaffInfo(String showStaffInfo) {
		this.showStaffInfo = showStaffInfo;
	}
}
