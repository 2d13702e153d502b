/*
 * Holds the navigation state of one fragment entry, keyed by a fixed name, and package code
 * changes it through its plain setters. Through Parcelable it can be written to a Parcel and
 * rebuilt by CREATOR, which must read the values in exactly the order writeToParcel writes them.
 * Only the name, tags, both flags, target tag and request code travel through the Parcel, so a
 * rebuilt instance has no results and no jump-back result.
 */
package com.norlatix.common.base;

import com.norlatix.sdk.common.base.JumpBackResultInfo;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

class FragmentInfo implements Parcelable {

    private final String name;

    /**
     * A set, so adding the same tag twice keeps one copy.
     */
    private HashSet<String> tags = new HashSet<String>();

    private boolean active;

    private boolean clearTop;

    private int requestCode;

    private List<ResultInfo> results;

    private String targetTag;

    private JumpBackResultInfo jumpBackResult;

    FragmentInfo(String name) {
        this.name = name;
    }

    void addTag(String tag) {
        tags.add(tag);
    }

    boolean hasTag(String tag) {
        return tags.contains(tag);
    }

    void setActive(boolean active) {
        this.active = active;
    }

    boolean isActive() {
        return active;
    }

    void setClearTop(boolean clearTop) {
        this.clearTop = clearTop;
    }

    boolean isClearTop() {
        return clearTop;
    }

    void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    int getRequestCode() {
        return requestCode;
    }

    void addResult(ResultInfo info) {
        // Created on first use, so getResults returns null until addResult has run once.
        if (results == null) {
            results = new ArrayList<ResultInfo>();
        }
        results.add(info);
    }

    List<ResultInfo> getResults() {
        return results;
    }

    void clearResults() {
        results.clear();
    }

    String getName() {
        return name;
    }

    void setJumpBackResult(JumpBackResultInfo result) {
        this.jumpBackResult = result;
    }

    JumpBackResultInfo getJumpBackResult() {
        return jumpBackResult;
    }

    void setTargetTag(String tag) {
        this.targetTag = tag;
    }

    String getTargetTag() {
        return targetTag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeSerializable(tags);
        // Each boolean is one byte, 1 or 0; CREATOR reads any non-zero byte as true.
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (clearTop ? 1 : 0));
        dest.writeString(targetTag);
        dest.writeInt(requestCode);
    }

    public static final Creator<FragmentInfo> CREATOR = new Creator<FragmentInfo>() {

        @Override
        public FragmentInfo createFromParcel(Parcel source) {
            String name = source.readString();
            // Reads follow the write order: name, tags, active, clearTop, targetTag, requestCode.
            FragmentInfo info = new FragmentInfo(name);
            // The set comes back as the HashSet written by writeSerializable, so the unchecked
            // cast holds.
            info.tags = (HashSet<String>) source.readSerializable();
            info.active = source.readByte() != 0;
            info.clearTop = source.readByte() != 0;
            info.targetTag = source.readString();
            info.requestCode = source.readInt();
            return info;
        }

        @Override
        public FragmentInfo[] newArray(int size) {
            return new FragmentInfo[size];
        }
    };
}
