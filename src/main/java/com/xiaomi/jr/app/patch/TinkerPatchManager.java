/*
 * Installs Tinker with its default load and patch reporters, default patch listener and upgrade
 * patch, and registers TinkerPatchResultService to receive results. It also keeps a singleton that
 * passes patch files on to Tinker. init must run before getInstance, which returns null until
 * then; each call to init builds and installs a new manager.
 */
package com.xiaomi.jr.app.patch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.reporter.DefaultLoadReporter;
import com.tencent.tinker.lib.reporter.DefaultPatchReporter;
import com.tencent.tinker.lib.tinker.TinkerInstaller;

public class TinkerPatchManager {
    private static TinkerPatchManager instance;
    private ApplicationLike applicationLike;

    private TinkerPatchManager(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
        // Set before install so that Tinker's logging during install already goes through
        // TinkerLogAdapter.
        TinkerInstaller.setLogIml(new TinkerLogAdapter());
        TinkerInstaller.install(applicationLike,
                new DefaultLoadReporter(applicationLike.getApplication()),
                new DefaultPatchReporter(applicationLike.getApplication()),
                new DefaultPatchListener(applicationLike.getApplication()),
                TinkerPatchResultService.class, new UpgradePatch());
    }

    /**
     * path为补丁的路径
     */
    public void loadPatch(Context context, String path) {
        // A null or empty path is ignored, so Tinker is only handed a real path.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The outcome is reported to the TinkerPatchResultService class registered in the
        // constructor.
        TinkerInstaller.onReceiveUpgradePatch(context, path);
    }

    public static void init(ApplicationLike applicationLike) {
        instance = new TinkerPatchManager(applicationLike);
    }

    public static TinkerPatchManager getInstance() {
        return instance;
    }
}
