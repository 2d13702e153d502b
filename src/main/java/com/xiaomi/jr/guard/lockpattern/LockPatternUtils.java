/*
 * Keeps the unlock pattern as a hash in an app-private file, and keeps the enable flag,
 * wrong-attempt count, lock time and stealthy flag in a shared-preferences file. A pattern is a
 * list of cells, and each cell becomes one byte, row*3+column. savePattern and verifyPattern hash
 * those bytes with SHA-256. A legacy file hashed with SHA-1 is checked first, and after one
 * successful check it is replaced by the new file. All file reads and writes share one lock.
 */
package com.xiaomi.jr.guard.lockpattern;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.MifiLog;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.guard.GuardManager;
import com.xiaomi.jr.guard.lockpattern.LockPatternView.Cell;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A static-only helper, so all state lives in the preferences file and the two key files.
 */
public class LockPatternUtils {

    private static final String TAG = "LockPatternUtils";

    /**
     * 旧用户存储的密码文件，进行自动迁移
     */
    public static String mibiAccessKeyFile = "mibi_access.key";

    /**
     * 新生成的锁屏密码文件
     */
    public static String mifiAccessKeyFile = "mifi_access.key";

    /**
     * Lockout starts at this many wrong attempts, because isWrongAttemptLimitReached tests count
     * >= 5, not > 5.
     */
    public static final int MAX_WRONG_ATTEMPTS = 5;
    public static final int PATTERN_MIN_SIZE = 4;

    public static final String PREF_NAME = "mifi_pattern_pref";

    private static final String KEY_ENABLE_PASSWORD = "enable_pattern_password";

    /**
     * 锁屏密码输错次数
     */
    private static final String KEY_WRONG_ATTEMPT = "pattern_wrong_attempt";

    /**
     * 最后锁定时刻
     */
    private static final String KEY_LOCK_TIME = "lock_time";

    private static final String KEY_ENABLE_STEALTHY = "enable_pattern_stealthy";

    /**
     * The legacy file is deleted before the new hash is written, so verifyPattern, which prefers
     * the legacy file whenever it exists, reads the new file from then on.
     */
    public static void savePattern(Context context, List<Cell> pattern) {
        // 检测并删除旧的密码

        FileUtils.deleteFile(new File(context.getFilesDir(), mibiAccessKeyFile));

        // 创建新的密码
        byte[] newPasswordData = hashPattern(pattern, false);
        writeBytes(context, mifiAccessKeyFile, newPasswordData);
    }

    private static boolean hasMibiAccessKey(Context context) {
        return new File(context.getFilesDir(), mibiAccessKeyFile).exists();
    }

    /**
     * Reverses patternToString: each byte b becomes the cell (b / 3, b % 3), so byte 7 gives row
     * 2, column 1. Uses the platform default charset, as patternToString does.
     */
    public static List<Cell> stringToPattern(String string) {
        List<Cell> result = new ArrayList<Cell>();

        final byte[] bytes = string.getBytes();
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            result.add(Cell.of(b / 3, b % 3));
        }
        return result;
    }

    public static int getWrongAttemptCount(Context context) {
        // Defaults to 0 when nothing has been stored, so a fresh install starts with no strikes.
        return SharedPrefsUtils.getInt(context, PREF_NAME, KEY_WRONG_ATTEMPT, 0);
    }

    /**
     * Both conditions must hold: a stored flag with no non-empty key file still reports disabled,
     * and so does a key file with the flag unset.
     */
    public static boolean isPatternPasswordEnabled(Context context) {
        boolean enabled = SharedPrefsUtils.getBoolean(context, PREF_NAME, KEY_ENABLE_PASSWORD, false);
        boolean hasFile = hasPatternFile(context);
        return enabled && hasFile;
    }

    public static boolean isWrongAttemptLimitReached(Context context) {
        return getWrongAttemptCount(context) >= MAX_WRONG_ATTEMPTS;
    }

    public static boolean isStealthyModeEnabled(Context context) {
        return SharedPrefsUtils.getBoolean(context, PREF_NAME, KEY_ENABLE_STEALTHY, false);
    }

    /**
     * 检测是否有lock 密码文件，如果有一个文件不为空，说明存在lock模式
     */
    public static boolean hasPatternFile(Context context) {
        // File.length() is 0 for a missing file, so a missing file and an empty file both count as
        // no pattern. Either location is enough.
        return new File(context.getFilesDir(), mifiAccessKeyFile).length() > 0
                || new File(context.getFilesDir(), mibiAccessKeyFile).length() > 0;
    }

    public static long getLockTime(Context context) {
        // Returns 0 when no lock time has ever been set.
        return SharedPrefsUtils.getLong(context, PREF_NAME, KEY_LOCK_TIME, 0L);
    }

    public static void setStealthyModeEnabled(Context context, boolean enabled) {
        SharedPrefsUtils.putBoolean(context, PREF_NAME, KEY_ENABLE_STEALTHY, enabled);
    }

    /** Names the settings page uses for the members above. */
    public static boolean isPatternSet(Context context) {
        return isPatternPasswordEnabled(context);
    }

    public static boolean isLockedOut(Context context) {
        return isWrongAttemptLimitReached(context);
    }

    public static boolean isTrackHidden(Context context) {
        return isStealthyModeEnabled(context);
    }

    public static void setTrackHidden(Context context, boolean hidden) {
        setStealthyModeEnabled(context, hidden);
    }

    /**
     * Serialize a pattern.
     *
     * @param pattern The pattern.
     * @return The pattern as a string, or an empty string for null.
     */
    public static String patternToString(List<Cell> pattern) {
        // A null pattern serializes to an empty string rather than throwing.
        if (pattern == null) {
            return "";
        }
        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            Cell cell = pattern.get(i);
            // Packs a 3x3 grid position into one byte, so (1, 2) gives 5 and (2, 2) gives 8, the
            // largest value.
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        return new String(res);
    }

    /**
     * Shared by readBytes and writeBytes so that, within this process, a read cannot overlap a
     * write to the key files.
     */
    private static final Object IO_LOCK = new Object();

    private static void writeBytes(Context context, String fileName, byte[] bytes) {
        synchronized (IO_LOCK) {
            FileOutputStream fos = null;
            BufferedOutputStream bos = null;
            try {
                // MODE_PRIVATE replaces any existing content, so each save overwrites the previous
                // hash.
                fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);

                bos = new BufferedOutputStream(fos);
                bos.write(bytes);
                bos.flush();
            } catch (Exception e) {
                MifiLog.d("exception in LockPatternUtils.writeBytes: " + e.toString());
            } finally {
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        MifiLog.d("IOException on bos close in LockPatternUtils.writeBytes: " + e.toString());
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        MifiLog.d("IOException on fos close in LockPatternUtils.writeBytes: " + e.toString());
                    }
                }
            }
        }
    }

    private static byte[] readBytes(Context context, String fileName) {
        byte[] bytes = null;
        synchronized (IO_LOCK) {
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                // If opening fails, for example because the file does not exist, bytes is still
                // null and the method returns null. verifyPattern relies on this.
                fis = context.openFileInput(fileName);

                bis = new BufferedInputStream(fis);
                // The buffer is sized from the file's length on disk, so the whole stored hash is
                // read into it.
                bytes = new byte[(int) context.getFileStreamPath(fileName).length()];
                bis.read(bytes);
            } catch (Exception e) {
                MifiLog.d("exception in LockPatternUtils.readBytes: " + e.toString());
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        MifiLog.d("IOException on bis close in LockPatternUtils.readBytes: " + e.toString());
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        MifiLog.d("IOException on fis close in LockPatternUtils.readBytes: " + e.toString());
                    }
                }
            }
        }
        return bytes;
    }

    /**
     * Example: cells (0,0), (1,1), (2,2) give the bytes 0, 4, 8, which are then digested. The new
     * format produces a 32-byte SHA-256 hash, and the legacy flag produces a 20-byte SHA-1 hash
     * matching the old file. A null pattern returns null.
     */
    public static byte[] hashPattern(List<Cell> pattern, boolean legacy) {
        if (pattern == null) {
            return null;
        }

        final int patternSize = pattern.size();

        byte[] res = new byte[patternSize];
        for (int i = 0; i < patternSize; i++) {
            Cell cell = pattern.get(i);
            res[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        final String algorithm = legacy ? "SHA-1" : "SHA-256";
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] hash = md.digest(res);
            return hash;
        } catch (NoSuchAlgorithmException nsa) {
            return res;
        }
    }

    public static boolean verifyPattern(Context context, List<Cell> pattern) {
        boolean hasKey = hasMibiAccessKey(context);
        // The legacy file wins whenever it exists, and its presence also selects SHA-1 for hashing
        // the entered pattern below.
        String fileName = (hasKey) ? mibiAccessKeyFile : mifiAccessKeyFile;
        byte[] accessKey = readBytes(context, fileName);
        if (accessKey == null) {
            /*
            如果没有成功读到密码文件，直接返回false。
             */
            return false;
        }
        byte[] checkKey = hashPattern(pattern, hasKey);
        // Compares the stored bytes with the hash of the entered pattern. A pattern hashed with
        // the wrong algorithm has a different length and never matches.
        boolean isVerify = Arrays.equals(accessKey, checkKey);
            /*
            如果成功读到过的mibi的密码文件, 且校验了密码, 则主动写一份mifi的密码文件进去。
             */
        if (hasKey && isVerify) {
            savePattern(context, pattern);
        }
        return isVerify;
    }

    public static void setWrongAttemptCount(Context context, int count) {
        SharedPrefsUtils.putInt(context, PREF_NAME, KEY_WRONG_ATTEMPT, count);
    }

    public static void setLockTime(Context context, long time) {
        MifiLog.d("set lock time: " + time);
        // The value is stored as given, and getLockTime returns it unchanged.
        SharedPrefsUtils.putLong(context, PREF_NAME, KEY_LOCK_TIME, time);
    }

    public static void setSoftInputVisible(Context context, View view, boolean visible) {
        // A null view is ignored, so callers need not check it.
        if (view == null) {
            return;
        }
        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            mgr.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding works through the view's window token, so the view must be attached to a
            // window for it to take effect.
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setPatternPasswordEnabled(Context context, boolean isEnable) {
        SharedPrefsUtils.putBoolean(context, PREF_NAME, KEY_ENABLE_PASSWORD, isEnable);
        // Disabling also calls savePattern, which removes the legacy key file.
        if (!isEnable) {
            savePattern(context, null);
        }
        // Runs after the flag has been written, so GuardManager is called with the new setting
        // already stored.
        GuardManager.getInstance().updateReceiverRegistration(context);
    }

    /**
     * Once both files are gone, hasPatternFile returns false, so isPatternPasswordEnabled reports
     * disabled whatever the stored flag says.
     */
    public static void clearPatternFiles(Context context) {
        FileUtils.deleteFile(new File(context.getFilesDir(), mibiAccessKeyFile));
        FileUtils.deleteFile(new File(context.getFilesDir(), mifiAccessKeyFile));
    }

}
