/*
 * Single process-wide holder that lazily creates a Retrofit UserSettingService from ClientHolder's
 * client and caches it for reuse.
 */
package com.xiaomi.jr.app.settings.usersetting;

import com.xiaomi.jr.http.ClientHolder;

public class UserSettingManager {
    private static volatile UserSettingManager instance;

    private UserSettingService service;

    private UserSettingManager() {
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the inner check stops two threads from both creating one.
     */
    public static UserSettingManager getInstance() {
        if (instance == null) {
            synchronized (UserSettingManager.class) {
                if (instance == null) {
                    instance = new UserSettingManager();
                }
            }
        }

        return instance;
    }

    public UserSettingService getService() {
        if (service == null) {
            service = ClientHolder.getClient().create(UserSettingService.class);
        }
        return service;
    }
}
