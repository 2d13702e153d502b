package com.jalvirex.tchat.utils;

/**
 * One storage volume found by DeviceUtil.getSDCardInfo: where it is mounted and whether it is
 * usable.
 */
public class SDCardInfo {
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
