/*
 * Tinker application entry that passes flags 15 and the delegate class name to TinkerApplication
 * and marks launch timing around startup. Before Tinker attaches, it writes the current process
 * name into the static processName field of ShareTinkerInternals by reflection.
 */
package com.xiaomi.jr.app.app;

import android.content.Context;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;
import com.xiaomi.jr.common.utils.ProcessUtils;
import com.xiaomi.jr.common.utils.ReflectUtils;
import com.xiaomi.jr.scaffold.LaunchTimer;

import java.lang.reflect.Field;

public class MiFinanceTinkerApp extends TinkerApplication {

    public MiFinanceTinkerApp() {
        super(15, "com.xiaomi.jr.app.ProductApp");
    }

    @Override
    protected void attachBaseContext(Context base) {

        LaunchTimer.markStart();

        // set Tinker's cached process name to the current process name
        String processName = ProcessUtils.getCurrentProcessName();
        Field field = ReflectUtils.getField(ShareTinkerInternals
                .class, "processName");
        // If the field cannot be found, the assignment is skipped; the target is null because the
        // field is static.
        if (field != null) {
            ReflectUtils.setFieldValue(field, null, processName);
        }

        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Create timing is marked only after TinkerApplication's onCreate has finished.
        LaunchTimer.markCreate();
    }

    /**
     * For subclasses that choose their own delegate and loader classes, load verification flag and
     * safe mode.
     */
    protected MiFinanceTinkerApp(int tinkerFlags, String delegateClassName,
                                 String loaderClassName, boolean tinkerLoadVerifyFlag,
                                 boolean useSafeMode) {
        super(tinkerFlags, delegateClassName, loaderClassName, tinkerLoadVerifyFlag);
        setUseSafeMode(useSafeMode);
    }
}
