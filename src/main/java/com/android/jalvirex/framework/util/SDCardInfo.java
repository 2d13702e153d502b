package com.android.jalvirex.framework.util;

/**
 * 存储卡信息
 */
public class SDCardInfo {
    /**
     * Holds the mount point as the caller sets it; mounted defaults to false.
     */
    private String mountPoint;
    private boolean mounted;

    public String getMountPoint() {
        return mountPoint;
    }

    public void setMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public boolean isMounted() {
        return mounted;
    }

    public void setMounted(boolean mounted) {
        this.mounted = mounted;
    }
}
