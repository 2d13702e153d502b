package com.xiaomi.jr.personaldata;

import android.content.Context;

import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.ThreadUtils;
import com.xiaomi.jr.personaldata.provider.PersonalData;
import com.xiaomi.jr.personaldata.provider.Provider;

/**
 * Uploads, on a worker thread, the data of each type the user authorized and the service
 * supports, from where the last upload stopped. Types without a collector are skipped.
 */
public class PersonalDataUploader {
    private static PersonalDataUploader sInstance;

    private PersonalDataUploader(Context context) {
    }

    /**
     * Only the first call creates the instance, from the application context; the constructor
     * keeps nothing.
     */
    public static synchronized PersonalDataUploader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PersonalDataUploader(context.getApplicationContext());
        }
        return sInstance;
    }

    public void upload() {
        // The provider is read once on the calling thread, so a later register() doesn't change a
        // run in progress.
        final Provider provider = PersonalDataManager.getProvider();
        if (provider == null) {
            return;
        }
        // Every Provider call is synchronous, so the login check, fetches and uploads all run on
        // the worker thread.
        ThreadUtils.execute(() -> {
            if (!provider.isLoggedIn()) {
                return;
            }
            PersonalData data = provider.fetchPersonalData();
            // isSupported covers the whole type list; when it is false, no type is uploaded.
            if (data == null || data.authorizedTypes == null || !provider.isSupported(data.authorizedTypes)) {
                return;
            }
            for (int type : data.authorizedTypes) {
                PersonalDataManager.Collector collector = PersonalDataManager.getCollector(type);
                if (collector == null) {
                    continue;
                }
                // Each type resumes from its own progress mark.
                long progress = provider.fetchUploadProgress(type);
                String json = collector.collect(progress);
                // A null result means nothing new, so nothing is sent. A failure is only logged,
                // and the loop goes on to the next type.
                if (json != null && !provider.uploadPersonalData(type, json, System.currentTimeMillis())) {
                    MifiLog.w("PersonalDataUploader", "upload failed, type=" + type);
                }
            }
        });
    }
}
