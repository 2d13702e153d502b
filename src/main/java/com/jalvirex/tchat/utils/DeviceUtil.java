/*
 * Reports storage state on Android. getSDCardInfo fetches the volume path list from StorageManager
 * by reflection, treats the first path as internal and the second as external, and marks each with
 * checkSDCardMount14, which also reads the volume state by reflection. The size methods read the
 * primary external storage through StatFs and return -1 when it is not mounted. Reflection
 * failures are printed and turned into false or an empty map rather than thrown.
 */
package com.jalvirex.tchat.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.android.jalvirex.framework.util.SDCardInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 设备信息工具
 */
public class DeviceUtil {

    /**
     * Map keys under which getSDCardInfo stores the two volumes.
     */
    private static String SDCARD_EXTERNAL = "external";
    private static String SDCARD_INTERNAL = "internal";

    // 网络IP
    public static String NETWORK_IP = "";

    /**
     * 检测SdCard 是否已正常挂载
     *
     * @param path SD卡根目录
     * @return
     */
    public static boolean checkSDCardMount14(Context context, String path) {
        // A null path returns false before StorageManager is touched.
        if (path == null) {
            return false;
        }
        StorageManager storageManager = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        try {
            // The method is looked up by name at runtime; if the lookup or the call throws, the
            // stack trace is printed and the method falls through to false.
            Method getVolumeState = storageManager.getClass().getMethod("getVolumeState", String.class);
            String state = (String) getVolumeState.invoke(storageManager, path);
            // Only the exact MEDIA_MOUNTED state counts; a volume mounted read-only reports
            // MEDIA_MOUNTED_READ_ONLY and yields false.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 判断外部存储是否可用
    public static boolean isExternalStorageAvailable() {
        // Same rule for the primary external storage: read-only or absent media count as
        // unavailable.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // 获取存储卡的剩余容量，单位为字节
    public static long getAvailableExternalStorageSize() {
        if (isExternalStorageAvailable() == true) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Both factors are held as long before multiplying, so large volumes do not overflow
            // int: 3,000,000 blocks of 4096 bytes give 12,288,000,000 bytes, beyond the int
            // maximum.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // -1 marks unavailable storage; callers must check for it before treating the result
            // as a byte count.
            return -1;
        }
    }

    // 获取存储卡的总空间，单位为字节
    public static long getTotalExternalStorageSize() {
        if (isExternalStorageAvailable() == true) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Same long multiplication as the available-size method, using the total block count
            // instead of the free one.
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    /**
     * 获取SDCard 信息
     *
     * @param context
     * @return
     */
    public static HashMap<String, SDCardInfo> getSDCardInfo(Context context) {
        String[] paths = null;
        HashMap<String, SDCardInfo> sdCardInfoMap = new HashMap<>();
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.
                    STORAGE_SERVICE);
            Method getVolumePaths = storageManager.getClass().getMethod("getVolumePaths");
            // If reflection fails, paths stays null and the check below returns the empty map.
            paths = (String[]) getVolumePaths.invoke(storageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No paths means no entries at all, not even an internal one.
        if (paths == null || paths.length <= 0) {
            return sdCardInfoMap;
        }
        SDCardInfo sdCardInfo = null;
        //手机内部存储空间
        sdCardInfo = new SDCardInfo();
        // Index 0 is taken as the internal storage regardless of what the path is.
        sdCardInfo.setMountPoint(paths[0]);
        sdCardInfo.setMounted(checkSDCardMount14(context, paths[0]));
        sdCardInfoMap.put(SDCARD_INTERNAL, sdCardInfo);
        //SDcard1 扩展卡空间
        if (paths.length >= 2) {
            sdCardInfo = new SDCardInfo();
            sdCardInfo.setMountPoint(paths[1]);
            sdCardInfo.setMounted(checkSDCardMount14(context, paths[1]));
            sdCardInfoMap.put(SDCARD_EXTERNAL, sdCardInfo);
        }
        return sdCardInfoMap;
    }
}
