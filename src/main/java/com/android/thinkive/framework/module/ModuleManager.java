package com.android.thinkive.framework.module;

import android.text.TextUtils;

import com.android.jalvirex.framework.config.ModuleConfigBean;
import com.android.thinkive.framework.message.AppMessage;

import java.util.ArrayList;

/**
 * 模块注册表：按名称登记模块，转发插件消息与模块消息
 */
public class ModuleManager {
    private static final ModuleManager INSTANCE = new ModuleManager();
    /**
     * Ordered from oldest to newest; lookups scan from the end, so the newest entry under a name
     * wins. Guarded by this object's lock.
     */
    private final ArrayList<ModuleEntry> mModules = new ArrayList<>();
    private ArrayList<ModuleConfigBean> mModuleConfigInfo = new ArrayList<>();

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void setModuleConfigInfo(ArrayList<ModuleConfigBean> moduleConfigInfo) {
        mModuleConfigInfo = moduleConfigInfo == null ? new ArrayList<ModuleConfigBean>() : moduleConfigInfo;
    }

    public ArrayList<ModuleConfigBean> getModuleConfigInfo() {
        return mModuleConfigInfo;
    }

    /** 以类名为模块名注册 */
    public void registerModule(IModule module) {
        registerModule(module, module.getClass().getName());
    }

    /** 同名模块按注册先后叠放：名下最近注册的答消息，它注销后其下的又可见 */
    public synchronized void registerModule(IModule module, String name) {
        if (module == null || TextUtils.isEmpty(name)) return;
        // Drops this same module's earlier entry under the name, so re-registering moves it to the
        // top instead of adding a duplicate.
        unRegisterModule(name, module);
        mModules.add(new ModuleEntry(name, module));
    }

    public synchronized void unRegisterModule(String name) {
        // Removes every entry under the name, whichever module it holds; scanning backwards keeps
        // the indexes valid while removing.
        for (int i = mModules.size() - 1; i >= 0; i--) {
            if (mModules.get(i).getModuleName().equals(name)) mModules.remove(i);
        }
    }

    /** 只在名下登记的仍是该模块时注销 */
    public synchronized void unRegisterModule(String name, IModule module) {
        for (int i = mModules.size() - 1; i >= 0; i--) {
            ModuleEntry e = mModules.get(i);
            // Compared by identity, so another module registered under the same name stays.
            if (e.getModuleName().equals(name) && e.getModule() == module) mModules.remove(i);
        }
    }

    public synchronized IModule getModule(String name) {
        // A null name matches nothing. Entry names are never null because registration rejects
        // empty names.
        if (name == null) return null;
        for (int i = mModules.size() - 1; i >= 0; i--) {
            if (mModules.get(i).getModuleName().equals(name)) return mModules.get(i).getModule();
        }
        return null;
    }

    public synchronized ArrayList<ModuleEntry> getAllModule() {
        return new ArrayList<>(mModules);
    }

    /** 交给最近注册的 web 模块发给 H5 */
    public void sendMessageByWebModule(AppMessage appMessage) {
        // Works on a copy, so the send runs outside the lock.
        ArrayList<ModuleEntry> all = getAllModule();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getModule() instanceof IWebModule) {
                ((IWebModule) all.get(i).getModule()).sendMessageByWebModule(appMessage);
                return;
            }
        }
    }

    public void sendMessageByWebModule(String moduleName, AppMessage appMessage) {
        IModule module = getModule(moduleName);
        if (module instanceof IWebModule) {
            ((IWebModule) module).sendMessageByWebModule(appMessage);
        }
    }

    /** 目标为空或 "*" 时发给除来源外的所有模块 */
    public void sendModuleMessage(ModuleMessage message) {
        String to = message.getToModule();
        if (TextUtils.isEmpty(to) || "*".equals(to)) {
            // The sender is looked up by name, so if several modules share that name, only the
            // newest one is skipped.
            IModule source = getModule(message.getFromModule());
            for (ModuleEntry e : getAllModule()) {
                // A module registered under several names receives the message once for each
                // entry.
                if (e.getModule() != source) e.getModule().onModuleMessage(message);
            }
        } else {
            IModule module = getModule(to);
            // An unknown target drops the message, and its callback is not invoked.
            if (module != null) module.onModuleMessage(message);
        }
    }
}
