/*
 * Holds one address configuration: a list of rooms, a chosen priority room, a room mode, and
 * update and speed-test settings. Each value is read and written through its own accessor. Room
 * groups a name, main site, description, state and its own list of AddressConfigBean entries. Only
 * getRoomMode and setPriorityRoom do more than store or return a field.
 */
package com.android.jalvirex.framework.config;

import android.text.TextUtils;

import com.android.jalvirex.framework.util.Log;

import java.util.ArrayList;

/**
 * 接口地址配置的bean
 */
public class HttpAddressBean {

    /** 地址组介绍 */
    private String description;
    /** roomlist信息 */
    private ArrayList<Room> roomList;
    /** 地址组 */
    private Room priorityRoom;
    /**
     * Stays as set until read; getRoomMode replaces a null or empty value with "1".
     */
    private String roomMode;

    public String getDescription() {
        return description;
    }

    public Room getPriorityRoom() {
        return priorityRoom;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits by the caller change this bean;
     * null if setRoomList was never called.
     */
    public ArrayList<Room> getRoomList(){
        return roomList;
    }

    /**
     * The getter writes the default back into the field, so after setRoomMode("") the first read
     * stores and returns "1".
     */
    public String getRoomMode(){
        if(TextUtils.isEmpty(roomMode)){//为空时默认为"1"
            roomMode = "1";
        }
        return roomMode;
    }

    private String updateUrl;
    private String speedUrl;
    /**
     * No unit is fixed here; the value is kept exactly as passed to setSpeedTime and is 0 until
     * then.
     */
    private int speedTime;
    private String updateCompanyId;
    private String updateSystemId;

    public int getSpeedTime() {
        return speedTime;
    }

    public void setSpeedTime(int speedTime) {
        this.speedTime = speedTime;
    }


    public String getSpeedUrl() {
        return speedUrl;
    }

    public void setSpeedUrl(String speedUrl) {
        this.speedUrl = speedUrl;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getUpdateCompanyId() {
        return updateCompanyId;
    }

    public String getUpdateSystemId() {
        return updateSystemId;
    }




    public void setUpdateUrl(String mUpdateUrl) {
        this.updateUrl = mUpdateUrl;
    }

    public void setUpdateCompanyId(String updateCompanyId) {
        this.updateCompanyId = updateCompanyId;
    }

    public void setUpdateSystemId(String updateSystemId) {
        this.updateSystemId = updateSystemId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A null room is still stored and clears any earlier one; the null case is only logged as an
     * error, while a non-null room has its name logged at debug level.
     */
    public void setPriorityRoom(Room priorityRoom) {
        if(priorityRoom==null){
            Log.e("setPrioritdyRoom is null！！");
        }else {
            Log.d("setPrioritdyRoom" + priorityRoom.getName());
        }
        this.priorityRoom = priorityRoom;
    }

    /**
     * Keeps the caller's list by reference, with no null check or copy.
     */
    public void setRoomList(ArrayList<Room> roomList) {
        this.roomList = roomList;
    }

    /**
     * Stores the mode as given; a null or empty value turns into "1" only on the next getRoomMode
     * call.
     */
    public void setRoomMode(String mode){
        this.roomMode=mode;
    }

    /**
     * 地址组对应的内部模型
     */
    public static class Room {
        /** 地址组介绍 */
        private String description;
        /** 地址组内部地址 */
        private ArrayList<AddressConfigBean> serverList;
        /** 地址组名称 (房间名称)*/
        private String name;
        /** 房间地址 */
        private String mainSite;
        /** 地址组状态 */
        private int state;

        public String getDescription() {
            return description;
        }

        /**
         * Returns the stored list itself, so changes by the caller show in this room; null until
         * setServerList is called.
         */
        public ArrayList<AddressConfigBean> getServerList() {
            return serverList;
        }

        public String getName() {
            return name;
        }

        public String getMainSite() { return mainSite; }


        /**
         * 0 until setState is called.
         */
        public int getState() {
            return state;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setServerList(ArrayList<AddressConfigBean> serverList) {
            this.serverList = serverList;
        }

        public void setState(int state){
            this.state = state;
        }

        public void setMainSite(String mainSite) { this.mainSite = mainSite; }

        public void setName(String name) {
            this.name = name;
        }

    }
}
