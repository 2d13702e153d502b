package com.syvonix.lib.applet.api.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.sign.Base64Util;
import com.syvonix.lib.applet.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The path-based file-system APIs of an applet. Paths are "finfile://" paths (user data
 * "finfile://usr/...", temporary "finfile://tmp_..." and saved "finfile://store_..." files) or
 * files of the applet's code package; only the user data folder may be written. Each operation
 * answers {"errMsg":"event:ok", ...} or {"errMsg":"event:fail reason"}, as text for the sync
 * calls and through the callback for the async ones.
 */
public final class FileModuleHandler {

    static final int REQUEST_CODE_CHOOSE_MESSAGE_FILE = 0x6d46;

    private static final String USER_DATA = "finfile://usr/";

    /** Whether the path is the user-data root (finfile://usr, with or without its slash) or inside it. */
    private static boolean inUserData(String path) {
        return (path + "/").startsWith(USER_DATA) && !("/" + path + "/").contains("/../");
    }
    private static final String STORE = "finfile://store_";

    private final Context context;
    private final FileModule module;
    private final ApiListener apiListener;

    public FileModuleHandler(Context context, FileModule module, ApiListener apiListener) {
        this.context = context;
        this.module = module;
        this.apiListener = apiListener;
    }

    // ---- sync ----

    public String writeFileSync(String event, JSONObject param) {
        return doWrite(event, param, false).toString();
    }

    public String readFileSync(String event, JSONObject param) {
        return doReadFile(event, param).toString();
    }

    public String accessSync(String event, JSONObject param) {
        return doAccess(event, param).toString();
    }

    public String appendFileSync(String event, JSONObject param) {
        return doWrite(event, param, true).toString();
    }

    public String mkdirSync(String event, JSONObject param) {
        return doMkdir(event, param).toString();
    }

    public String rmdirSync(String event, JSONObject param) {
        return doRmdir(event, param).toString();
    }

    public String renameSync(String event, JSONObject param) {
        return doRename(event, param).toString();
    }

    public String copyFileSync(String event, JSONObject param) {
        return doCopy(event, param).toString();
    }

    public String readdirSync(String event, JSONObject param) {
        return doReaddir(event, param).toString();
    }

    public String saveFileSync(String event, JSONObject param) {
        return doSaveFile(event, param).toString();
    }

    public String unlinkSync(String event, JSONObject param) {
        return doUnlink(event, param).toString();
    }

    // ---- async ----

    public void appendFile(String event, JSONObject param, ICallback callback) {
        answer(doWrite(event, param, true), callback);
    }

    public void writeFile(String event, JSONObject param, ICallback callback) {
        answer(doWrite(event, param, false), callback);
    }

    public void readFile(String event, JSONObject param, ICallback callback) {
        answer(doReadFile(event, param), callback);
    }

    public void mkdir(String event, JSONObject param, ICallback callback) {
        answer(doMkdir(event, param), callback);
    }

    public void rmdir(String event, JSONObject param, ICallback callback) {
        answer(doRmdir(event, param), callback);
    }

    public void rename(String event, JSONObject param, ICallback callback) {
        answer(doRename(event, param), callback);
    }

    public void access(String event, JSONObject param, ICallback callback) {
        answer(doAccess(event, param), callback);
    }

    public void copyFile(String event, JSONObject param, ICallback callback) {
        answer(doCopy(event, param), callback);
    }

    public void readdir(String event, JSONObject param, ICallback callback) {
        answer(doReaddir(event, param), callback);
    }

    public void unlink(String event, JSONObject param, ICallback callback) {
        answer(doUnlink(event, param), callback);
    }

    public void saveFile(String event, JSONObject param, ICallback callback) {
        answer(doSaveFile(event, param), callback);
    }

    public void removeSavedFile(String event, JSONObject param, ICallback callback) {
        String path = param.optString("filePath");
        File file = new File(local(path));
        if (!path.startsWith(STORE) || !file.isFile()) {
            callback.onFail(fail(event, "file not exist"));
            return;
        }
        answer(file.delete() ? ok(event) : fail(event, "delete failed"), callback);
    }

    /** Unpacks a zip file into a folder of the user data. */
    public void unzip(String event, JSONObject param, ICallback callback) {
        String zipPath = param.optString("zipFilePath");
        String targetPath = param.optString("targetPath");
        File zip = new File(local(zipPath));
        if (!zip.isFile()) {
            callback.onFail(fail(event, "no such file or directory, open \"" + zipPath + "\""));
            return;
        }
        if (!inUserData(targetPath)) {
            callback.onFail(fail(event, "permission denied, open \"" + targetPath + "\""));
            return;
        }
        File target = new File(local(targetPath));
        try (ZipFile zipFile = new ZipFile(zip)) {
            String root = target.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(target, entry.getName());
                // an entry must not leave the target folder ("../x")
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    copy(in, os);
                }
            }
            callback.onSuccess(ok(event));
        } catch (IOException e) {
            callback.onFail(fail(event, e.getMessage()));
        }
    }

    /** Reads entries of a zip file: "all", or the listed {path, encoding} entries. */
    public void readZipEntry(String event, JSONObject param, ICallback callback) {
        String path = param.optString("filePath");
        File zip = new File(local(path));
        if (!zip.isFile()) {
            callback.onFail(fail(event, "no such file or directory, open \"" + path + "\""));
            return;
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            JSONObject entries = new JSONObject();
            Object wanted = param.opt("entries");
            if (wanted instanceof JSONArray) {
                JSONArray list = (JSONArray) wanted;
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (item != null) {
                        String name = item.optString("path");
                        entries.put(name, readEntry(zipFile, name, item.optString("encoding")));
                    }
                }
            } else {
                String encoding = param.optString("encoding");
                Enumeration<? extends ZipEntry> all = zipFile.entries();
                while (all.hasMoreElements()) {
                    ZipEntry entry = all.nextElement();
                    if (!entry.isDirectory()) {
                        entries.put(entry.getName(), readEntry(zipFile, entry.getName(), encoding));
                    }
                }
            }
            callback.onSuccess(ok(event).put("entries", entries));
        } catch (IOException | JSONException e) {
            callback.onFail(fail(event, e.getMessage()));
        }
    }

    public void getSavedFileList(ICallback callback) {
        try {
            JSONArray list = new JSONArray();
            File[] files = new File(apiListener.getAppConfig().getMiniAppStorePath(context)).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        list.put(new JSONObject().put("filePath", STORE + file.getName().replaceFirst("^store_", ""))
                                .put("size", file.length()).put("createTime", file.lastModified() / 1000));
                    }
                }
            }
            callback.onSuccess(ok("getSavedFileList").put("fileList", list));
        } catch (JSONException e) {
            callback.onFail(fail("getSavedFileList", e.getMessage()));
        }
    }

    public void getSavedFileInfo(JSONObject param, ICallback callback) {
        String path = param.optString("filePath");
        File file = new File(local(path));
        if (!path.startsWith(STORE) || !file.isFile()) {
            callback.onFail(fail("getSavedFileInfo", "file not exist"));
            return;
        }
        try {
            callback.onSuccess(ok("getSavedFileInfo").put("size", file.length())
                    .put("createTime", file.lastModified() / 1000));
        } catch (JSONException e) {
            callback.onFail(fail("getSavedFileInfo", e.getMessage()));
        }
    }

    /** Size and md5 (or sha1) digest of a file. */
    public void getFileInfo(JSONObject param, ICallback callback) {
        String path = param.optString("filePath");
        File file = new File(local(path));
        if (!file.isFile()) {
            callback.onFail(fail("getFileInfo", "file not exist"));
            return;
        }
        String algorithm = "sha1".equalsIgnoreCase(param.optString("digestAlgorithm")) ? "SHA-1" : "MD5";
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(readBytes(file));
            callback.onSuccess(ok("getFileInfo").put("size", file.length())
                    .put("digest", Base64Util.bytesToHex(digest).toLowerCase()));
        } catch (Exception e) {
            callback.onFail(fail("getFileInfo", e.getMessage()));
        }
    }

    /** Shows a file in an app that views its type. */
    public void openDocument(JSONObject param, ICallback callback) {
        String path = param.optString("filePath");
        File file = new File(local(path));
        if (!file.isFile()) {
            callback.onFail(fail("openDocument", "file not exist"));
            return;
        }
        String type = param.optString("fileType");
        if (type.isEmpty()) {
            String suffix = FileUtils.getFileSuffix(file.getName());
            type = suffix == null ? "" : suffix.substring(1);
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, null));
            callback.onSuccess(ok("openDocument"));
        } catch (Exception e) {
            callback.onFail(fail("openDocument", e.getMessage()));
        }
    }

    /** Lets the user pick files; they arrive as temporary files in handleActivityResult. */
    public void chooseMessageFile(String event, JSONObject param, ICallback callback) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, param.optInt("count", 1) > 1);
        callback.startActivityForResult(intent, REQUEST_CODE_CHOOSE_MESSAGE_FILE);
    }

    public void fileToBase64(JSONObject param, ICallback callback) {
        String path = param.optString("filePath");
        File file = new File(local(path));
        if (!file.isFile()) {
            callback.onFail(fail("fileToBase64", "file not exist"));
            return;
        }
        try {
            callback.onSuccess(ok("fileToBase64").put("data", Base64.encodeToString(readBytes(file), Base64.NO_WRAP)));
        } catch (Exception e) {
            callback.onFail(fail("fileToBase64", e.getMessage()));
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        if (requestCode != REQUEST_CODE_CHOOSE_MESSAGE_FILE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        try {
            JSONArray tempFiles = new JSONArray();
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    tempFiles.put(copyToTemp(data.getClipData().getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                tempFiles.put(copyToTemp(data.getData()));
            }
            callback.onSuccess(ok("chooseMessageFile").put("tempFiles", tempFiles));
        } catch (Exception e) {
            callback.onFail(fail("chooseMessageFile", e.getMessage()));
        }
    }

    // ---- the operations ----

    private JSONObject doWrite(String event, JSONObject param, boolean append) {
        String path = param.optString("filePath");
        if (!inUserData(path)) {
            return fail(event, "permission denied, open " + path);
        }
        File file = new File(local(path));
        if (file.getParentFile() == null || !file.getParentFile().isDirectory()) {
            return fail(event, "no such file or directory, open " + path);
        }
        if (file.isDirectory()) {
            return fail(event, "illegal operation on a directory, open \"" + path + "\"");
        }
        if (append && !file.exists()) {
            return fail(event, "no such file or directory, open " + path);
        }
        byte[] bytes = decode(param.optString("data"), param.optString("encoding", "utf8"));
        if (bytes == null) {
            return fail(event, "invalid encoding " + param.optString("encoding"));
        }
        try (OutputStream os = new FileOutputStream(file, append)) {
            os.write(bytes);
            return ok(event);
        } catch (IOException e) {
            return fail(event, e.getMessage());
        }
    }

    private JSONObject doReadFile(String event, JSONObject param) {
        String path = param.optString("filePath");
        File file = new File(local(path));
        if (!file.exists()) {
            return fail(event, "no such file or directory, open " + path);
        }
        if (file.isDirectory()) {
            return fail(event, "illegal operation on a directory, open \"" + path + "\"");
        }
        try {
            byte[] bytes = readBytes(file);
            String encoding = param.optString("encoding");
            if (encoding.isEmpty() || "binary".equals(encoding) || "base64".equals(encoding)) {
                return ok(event).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
            }
            if ("hex".equals(encoding)) {
                return ok(event).put("data", Base64Util.bytesToHex(bytes).toLowerCase());
            }
            Charset charset = charset(encoding);
            if (charset == null) {
                return fail(event, "invalid encoding " + encoding);
            }
            return ok(event).put("data", new String(bytes, charset));
        } catch (IOException | JSONException e) {
            return fail(event, e.getMessage());
        }
    }

    private JSONObject doAccess(String event, JSONObject param) {
        String path = param.optString("path");
        return new File(local(path)).exists() ? ok(event) : fail(event, "no such file or directory " + path);
    }

    private JSONObject doMkdir(String event, JSONObject param) {
        String path = param.optString("dirPath");
        if (!inUserData(path)) {
            return fail(event, "permission denied, open " + path);
        }
        File dir = new File(local(path));
        if (dir.exists()) {
            return fail(event, "file already exists " + path);
        }
        boolean made = param.optBoolean("recursive") ? dir.mkdirs() : dir.mkdir();
        return made ? ok(event) : fail(event, "no such file or directory " + path);
    }

    private JSONObject doRmdir(String event, JSONObject param) {
        String path = param.optString("dirPath");
        if (!inUserData(path)) {
            return fail(event, "permission denied, open " + path);
        }
        File dir = new File(local(path));
        if (!dir.isDirectory()) {
            return fail(event, "no such file or directory " + path);
        }
        String[] children = dir.list();
        if (children != null && children.length > 0 && !param.optBoolean("recursive")) {
            return fail(event, "directory not empty");
        }
        return deleteAll(dir) ? ok(event) : fail(event, "permission denied " + path);
    }

    private JSONObject doRename(String event, JSONObject param) {
        String oldPath = param.optString("oldPath");
        String newPath = param.optString("newPath");
        if (!inUserData(oldPath) || !inUserData(newPath)) {
            return fail(event, "permission denied, rename " + oldPath + " -> " + newPath);
        }
        File from = new File(local(oldPath));
        if (!from.exists()) {
            return fail(event, "no such file or directory, rename " + oldPath + " -> " + newPath);
        }
        return from.renameTo(new File(local(newPath))) ? ok(event)
                : fail(event, "no such file or directory, rename " + oldPath + " -> " + newPath);
    }

    private JSONObject doCopy(String event, JSONObject param) {
        String srcPath = param.optString("srcPath");
        String destPath = param.optString("destPath");
        if (!inUserData(destPath)) {
            return fail(event, "permission denied, copyFile " + srcPath + " -> " + destPath);
        }
        File src = new File(local(srcPath));
        if (!src.isFile()) {
            return fail(event, "no such file or directory, copyFile " + srcPath + " -> " + destPath);
        }
        try (InputStream in = new FileInputStream(src); OutputStream os = new FileOutputStream(local(destPath))) {
            copy(in, os);
            return ok(event);
        } catch (IOException e) {
            return fail(event, "no such file or directory, copyFile " + srcPath + " -> " + destPath);
        }
    }

    private JSONObject doReaddir(String event, JSONObject param) {
        String path = param.optString("dirPath");
        File dir = new File(local(path));
        if (!dir.isDirectory()) {
            return fail(event, "no such file or directory " + path);
        }
        JSONArray files = new JSONArray();
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                files.put(name);
            }
        }
        try {
            return ok(event).put("files", files);
        } catch (JSONException e) {
            return fail(event, e.getMessage());
        }
    }

    /** Keeps a temporary file: moved to the saved files, or to a path of the user data. */
    private JSONObject doSaveFile(String event, JSONObject param) {
        String tempPath = param.optString("tempFilePath");
        File temp = new File(local(tempPath));
        if (!temp.isFile()) {
            return fail(event, "tempFilePath file not exist");
        }
        String filePath = param.optString("filePath");
        String savedPath;
        if (filePath.isEmpty()) {
            savedPath = STORE + temp.getName().replaceFirst("^tmp_", "");
        } else if (inUserData(filePath)) {
            savedPath = filePath;
        } else {
            return fail(event, "permission denied, open " + filePath);
        }
        File saved = new File(local(savedPath));
        saved.getParentFile().mkdirs();
        if (!temp.renameTo(saved)) {
            return fail(event, "save failed");
        }
        try {
            return ok(event).put("savedFilePath", savedPath);
        } catch (JSONException e) {
            return fail(event, e.getMessage());
        }
    }

    private JSONObject doUnlink(String event, JSONObject param) {
        String path = param.optString("filePath");
        if (!inUserData(path)) {
            return fail(event, "permission denied, open " + path);
        }
        File file = new File(local(path));
        if (!file.exists()) {
            return fail(event, "no such file or directory " + path);
        }
        if (file.isDirectory()) {
            return fail(event, "operation not permitted, unlink " + path);
        }
        return file.delete() ? ok(event) : fail(event, "permission denied " + path);
    }

    // ---- helpers ----

    private String local(String path) {
        return apiListener.getAppConfig().getLocalFileAbsolutePath(context, path);
    }

    private JSONObject readEntry(ZipFile zipFile, String name, String encoding) throws JSONException, IOException {
        ZipEntry entry = zipFile.getEntry(name);
        if (entry == null) {
            return fail("readZipEntry", "no such file or directory " + name);
        }
        byte[] bytes;
        try (InputStream in = zipFile.getInputStream(entry)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            bytes = out.toByteArray();
        }
        Charset charset = encoding.isEmpty() ? null : charset(encoding);
        String data = charset == null ? Base64.encodeToString(bytes, Base64.NO_WRAP) : new String(bytes, charset);
        return ok("readZipEntry").put("data", data);
    }

    private JSONObject copyToTemp(Uri uri) throws IOException, JSONException {
        String name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0 && cursor.getString(index) != null) {
                    name = cursor.getString(index);
                }
            }
        }
        String suffix = FileUtils.getFileSuffix(name);
        String tempName = "tmp_" + System.nanoTime() + (suffix == null ? "" : suffix);
        File temp = new File(apiListener.getAppConfig().getMiniAppTempPathWithUserId(context), tempName);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(temp)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            copy(in, os);
        }
        return new JSONObject().put("path", "finfile://" + tempName).put("size", temp.length())
                .put("name", name).put("type", "file").put("time", temp.lastModified() / 1000);
    }

    private static byte[] decode(String data, String encoding) {
        switch (encoding) {
            case "base64":
            case "binary":
                try {
                    return Base64.decode(data, Base64.DEFAULT);
                } catch (IllegalArgumentException e) {
                    return null;
                }
            case "hex":
                return Base64Util.hexToBytes(data);
            default:
                Charset charset = charset(encoding);
                return charset == null ? null : data.getBytes(charset);
        }
    }

    private static Charset charset(String encoding) {
        switch (encoding) {
            case "utf8":
            case "utf-8":
                return StandardCharsets.UTF_8;
            case "ascii":
                return StandardCharsets.US_ASCII;
            case "latin1":
                return StandardCharsets.ISO_8859_1;
            case "utf16le":
            case "utf-16le":
            case "ucs2":
            case "ucs-2":
                return StandardCharsets.UTF_16LE;
            default:
                return null;
        }
    }

    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        return file.delete();
    }

    private static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private static JSONObject ok(String event) {
        return CallbackHandlerKt.apiOk(event);
    }

    private static JSONObject fail(String event, String reason) {
        return CallbackHandlerKt.apiFail(event, reason);
    }

    private static void answer(JSONObject result, ICallback callback) {
        if (result.optString("errMsg").endsWith(":ok")) {
            callback.onSuccess(result);
        } else {
            callback.onFail(result);
        }
    }
}
