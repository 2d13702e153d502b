/*
 * Gives one user a private storage directory under the app's files/users folder and per-user
 * SharedPreferences files, both named by the encoded user id. Data stored under the plain user id
 * is migrated by renaming it to the encoded name: the directory once in the constructor, and the
 * preferences file on every lookup. When a rename fails, the plain-id names are used instead, so
 * existing data stays reachable.
 */
package com.norlatix.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class UserStorage {
    private static final String TAG = "UserStorage";
    private static final String SHARED_PREFS_DIR = "shared_prefs";

    private static final String USERS_DIR = "users";

    private CacheDirectory userDirectory;

    private Context context;
    private String userId;
    private String encodedUserId;

    /**
     * hasRenamed starts true, so when no legacy directory exists the encoded path is used
     * directly.
     */
    private UserStorage(Context context, String userId) {
        this.context = context.getApplicationContext();
        this.userId = userId;
        this.encodedUserId = CryptoUtils.encode(userId);

        File legacyUserIdDir = new File(context.getFilesDir(), USERS_DIR + File.separator + userId);

        boolean hasRenamed = true;
        File newEncodedUserIdDir;
        if (legacyUserIdDir.exists()) {
            try {
                newEncodedUserIdDir = new File(context.getFilesDir(), USERS_DIR + File.separator
                        + encodedUserId);
                // renameTo returns false when the move fails. The catch also treats a thrown
                // exception as a failed rename, and either way the constructor falls back to the
                // plain-id directory.
                hasRenamed = legacyUserIdDir.renameTo(newEncodedUserIdDir);
            } catch (Exception e) {
                Log.d(TAG, "rename root dir failed");
                hasRenamed = false;
            }
        }

        if (hasRenamed) {
            userDirectory =
                    new CacheDirectory(context.getFilesDir(), USERS_DIR + File.separator
                            + encodedUserId);
        } else {
            userDirectory =
                    new CacheDirectory(context.getFilesDir(), USERS_DIR
                            + File.separator + this.userId);
        }
    }

    public static UserStorage create(Context context, String userId) {
        return new UserStorage(context, userId);
    }

    /**
     * Rename legacy SharedPreferences to new encoded name.
     *
     * @param suffix suffix of SharedPreferences
     * @return success or not
     */
    private boolean renameSharedPrefs(String suffix) {
        // With userId "u" and suffix "pay", "u_pay.xml" is moved to "<encoded>_pay.xml". A null
        // suffix maps to the base "u.xml" file.
        String oldSpName = buildFileName(userId, suffix);
        String newSpName = buildFileName(encodedUserId, suffix);

        // The shared_prefs folder is taken to be a sibling of the files directory, under the same
        // parent data directory.
        File dataDir = context.getFilesDir().getParentFile();
        File sharedPrefsDir = new File(dataDir, SHARED_PREFS_DIR);
        File legacySharedPrefs = new File(sharedPrefsDir, oldSpName);
        boolean hasRenamed = true;
        // A missing legacy file counts as success, so callers then open the encoded name.
        if (legacySharedPrefs.exists()) {
            try {
                Log.d(TAG, "old file exists, rename it");
                hasRenamed =
                        legacySharedPrefs.renameTo(new File(sharedPrefsDir,
                                newSpName));
            } catch (Exception e) {
                Log.d(TAG, "rename failed");
                hasRenamed = false;
            }
        }
        Log.d(TAG, "rename result: " + hasRenamed);
        return hasRenamed;
    }

    public CacheDirectory getUserDirectory() {
        return userDirectory;
    }

    /**
     * The rename check runs on every call; after the first successful move it finds no legacy file
     * and returns true.
     */
    public SharedPreferences getSharedPreferences() {
        boolean hasRenamed = renameSharedPrefs(null);
        if (hasRenamed) {
            return context.getSharedPreferences(encodedUserId,
                    Context.MODE_PRIVATE);
        } else {
            return context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        }
    }

    /**
     * Relative to whichever user directory the constructor chose, encoded or plain.
     */
    public CacheDirectory getSubDirectory(String directory) {
        return new CacheDirectory(userDirectory, directory);
    }

    /** The user's preferences file of that name. */
    public SharedPreferences stripInvalid(String name) {
        return getSharedPreferences(name);
    }

    /**
     * An empty suffix goes to the base file. The names built here match buildFileName's output
     * without ".xml", which Android adds to the file on disk.
     */
    public SharedPreferences getSharedPreferences(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return getSharedPreferences();
        }
        boolean hasRenamed = renameSharedPrefs(suffix);
        if (hasRenamed) {
            return context.getSharedPreferences(encodedUserId + "_" + suffix, Context.MODE_PRIVATE);
        } else {
            return context.getSharedPreferences(userId + "_" + suffix, Context.MODE_PRIVATE);
        }
    }

    /**
     * Produces on-disk file names, which carry ".xml", unlike the names passed to
     * getSharedPreferences.
     */
    private String buildFileName(String baseName, String suffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseName);
        if (TextUtils.isEmpty(suffix)) {
            sb.append(".xml");
        } else {
            sb.append("_").append(suffix).append(".xml");
        }
        return sb.toString();
    }
}
