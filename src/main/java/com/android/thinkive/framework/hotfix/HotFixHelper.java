package com.android.thinkive.framework.hotfix;

import android.app.Application;

import com.android.jalvirex.framework.util.FileUtil;
import com.android.jalvirex.framework.util.Log;

import java.io.File;

/**
 * 热修复：启动时查看是否有已下载的补丁 dex。补丁的加载需要替换类加载器，这里不做，只记录
 */
public class HotFixHelper {
    public static void startHotFix(Application application) {
        File dir = new File(FileUtil.getTkHotFixDexDir(application));
        // listFiles returns null when the directory is missing or unreadable; in that case nothing
        // is logged.
        File[] patches = dir.listFiles();
        if (patches != null && patches.length > 0) {
            Log.w("hotfix patch present but not loaded: " + patches.length + " file(s)");
        }
    }
}
