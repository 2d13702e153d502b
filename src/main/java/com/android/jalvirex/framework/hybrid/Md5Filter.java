/*
 * Abstract base for IFilter implementations that adds MD5 verification helpers but leaves filter
 * itself to subclasses. The expected flow is to read an encrypted digest file as text with
 * md5FileToString, decrypt and parse that text into a name-to-digest map with
 * parseEncryptJsonToMd5Map, then check each file with checkFileWithMd5Map. The helpers keep no
 * state, so the map passes between calls only through the caller.
 */
package com.android.jalvirex.framework.hybrid;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.android.jalvirex.framework.util.AESUtil;
import com.android.jalvirex.framework.util.EncryptUtil;
import com.android.jalvirex.framework.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 拦截器适配器，在普通拦截器的基础上加上了md5校验到的处理<br>
 */
public abstract class Md5Filter implements IFilter {
    /**
     * Joins all lines with no separator between them and trims the result; returns null when the
     * file does not exist, and on a read error returns whatever was appended so far, untrimmed.
     */
    protected String md5FileToString(@NonNull File fileWithMd5Info) {
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            if (!fileWithMd5Info.exists()) {
                Log.w("md5FileToString() file is not exits !!!");
                return null;
            }
            InputStream inputStream = new FileInputStream(fileWithMd5Info);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    /**
     * Base64-decodes the text, AES-decrypts it with the key's bytes, and reads the result as a
     * flat JSON object whose keys become map keys and whose values become digests. Any failure is
     * only logged, so the caller gets an empty or partly filled map, never null; empty input also
     * yields an empty map.
     */
    Map<String, String> parseEncryptJsonToMd5Map(@NonNull String encryptBase64String, @NonNull String key) {
        Map<String, String> md5Map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(encryptBase64String)) {
            try {
                byte[] encryptBytes = Base64.decode(encryptBase64String, Base64.DEFAULT);
                byte[] decryptBytes = AESUtil.decrypt(encryptBytes, key.getBytes());
                String srcJson = new String(decryptBytes);
                JSONObject srcJSonObject = new JSONObject(srcJson);
                Iterator<String> filePath = srcJSonObject.keys();
                while (filePath.hasNext()) {
                    String path = filePath.next();
                    String md5 = srcJSonObject.optString(path);
                    md5Map.put(path, md5);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5Map;
    }

    /**
     * Reads the file at filePath but looks up its expected digest under fileName, so the map keys
     * must match the names the caller passes.
     */
    protected boolean checkFileWithMd5Map(String filePath, String fileName, Map<String, String> md5Map) {
        File file = new File(filePath);
        if (!file.exists()) {
            Log.w("checkFileWithMd5 file is not exists !!!");
            return false;
        }

        // Without this guard a null map would throw at the lookup below.
        if (md5Map == null || md5Map.size() == 0) {
            Log.w("md5Map  is empty !!!");
            return false;
        }
        String fileMd5 = EncryptUtil.encryptToMD5(file);
        String unzipFileMd5 = md5Map.get(fileName);
        Log.d(String.format("filePath = %s fileMd5Value = %s localMd5Value = %s", filePath, fileMd5, unzipFileMd5));
        // Passes only when both digests are non-empty and equal as strings, so case differences in
        // hex digits count as a mismatch.
        if (!TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(unzipFileMd5)) {
            if (fileMd5.equals(unzipFileMd5)) {
                return true;
            }
        }
        Log.w(filePath + " >>> 该文件不合法！！！");
        return false;
    }

}
