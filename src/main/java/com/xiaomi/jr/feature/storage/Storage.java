/*
 * Gives hybrid pages key-value preferences and named files in app storage. Preferences live in one
 * shared-preferences file; setPreference writes every entry, then notifies the listeners
 * registered for other contexts. saveFile writes the content and records its format and allowed
 * authorities as JSON under the file name in a second preferences file. loadFile reads that
 * record, checks the page URL's authority against it, then returns the file, Base64-encoded for
 * binary content. File names are limited to plain names by isPlainFileName.
 */
package com.xiaomi.jr.feature.storage;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.xiaomi.jr.common.utils.ResultCallback;
import com.xiaomi.jr.common.utils.FileUtils;
import com.xiaomi.jr.common.utils.SharedPrefsUtils;
import com.xiaomi.jr.hybrid.HybridContext;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;

import java.io.File;
import java.util.Map;

@HybridFeature2("Storage")
public class Storage extends HybridPlugin {

    private static final String PREF_HYBRID_STORAGE_PREFERENCE = "hybrid_preference";
    private static final String PREF_HYBRID_STORAGE_FILE = "hybrid_storage";

    /**
     * Format 1 means the content travels Base64-encoded; any other value is treated as plain text.
     */
    private static final int FORMAT_BINARY = 1;

    /**
     * Takes the host and port part of the page URL, so a URL with host "h" on port 8080 yields
     * "h:8080"; a context without a URL gives null.
     */
    private String getUrlAuthority(HybridRequest request) {
        String url = request.getContext().getUrl();
        if (url != null) {
            Uri uri = Uri.parse(url);
            return uri.getAuthority();
        }
        return null;
    }

    @HybridMethod(paramClazz = String.class)
    public HybridResponse getAllPreferences(final HybridRequest<String> request) {
        Map<String, ?> map = SharedPrefsUtils.getAll(HybridUtils.getContext(request), PREF_HYBRID_STORAGE_PREFERENCE);
        return new HybridResponse(map);
    }

    @HybridMethod(paramClazz = String.class)
    public HybridResponse getPreference(final HybridRequest<String> request) {
        Map<String, ?> map = SharedPrefsUtils.getAll(HybridUtils.getContext(request), PREF_HYBRID_STORAGE_PREFERENCE);
        // A key that is not stored yields a response with null data.
        return new HybridResponse(map.get(request.getData()));
    }

    @HybridMethod(paramClazz = String.class)
    public HybridResponse loadFile(HybridRequest<String> request) {
        HybridResponse response;
        // The metadata record written by saveFile is looked up by the requested file name; no
        // record means the file was never saved through this feature.
        String json = SharedPrefsUtils.getString3(HybridUtils.getContext(request), PREF_HYBRID_STORAGE_FILE, request.getData());
        if (json != null) {
            String authority = getUrlAuthority(request);
            FileSaveParams params = HybridUtils.getGson().fromJson(json, FileSaveParams.class);

            // The loop runs once; each failed check sets response and breaks out, skipping the
            // remaining steps.
            do {
                // A record without authorities grants access to no page.
                if (params.authorities == null || params.authorities.length <= 0) {
                    response = new HybridResponse(200, "access denied");
                    break;

                }

                // a single "*" grants access to every authority
                if (params.authorities.length != 1 || !TextUtils.equals(params.authorities[0], "*")) {
                    boolean allowAccess = false;
                    for (String allowedAuthority : params.authorities) {
                        if (TextUtils.equals(allowedAuthority, authority)) {
                            allowAccess = true;
                            break;
                        }
                    }

                    if (!allowAccess) {
                        response = new HybridResponse(200, "access denied");
                        break;
                    }
                }

                // The name is checked again before building a path; a rejected name is reported as
                // file not found.
                String filePath = isPlainFileName(request.getData())
                        ? FileUtils.getFilePath(HybridUtils.getContext(request), request.getData()) : null;
                if (filePath == null || !new File(filePath).exists()) {
                    response = new HybridResponse(200, "file not found");
                    break;
                }

                FileData data = new FileData();
                data.format = params.format;
                // The format comes from the saved record, not from the request; if the bytes
                // cannot be read, data stays null.
                if (data.format == FORMAT_BINARY) {
                    byte[] bytes = FileUtils.readBytes(filePath);
                    if (bytes != null) {
                        data.data = Base64.encodeToString(bytes, Base64.DEFAULT);
                    }
                } else {
                    data.data = FileUtils.readString(filePath);
                }
                response = new HybridResponse(data);
            } while (false);

        } else {
            response = new HybridResponse(200, "file info not found");
        }

        return response;
    }

    @HybridMethod(paramClazz = FileSaveParams.class)
    public HybridResponse saveFile(HybridRequest<FileSaveParams> request) {
        boolean result;
        // Checked before any path is built, so names containing directory parts never reach the
        // file system.
        if (!isPlainFileName(request.getData().name)) {
            return new HybridResponse.InvalidParamResponse(request, "name should be a plain file name");
        }
        String filePath = FileUtils.getFilePath(HybridUtils.getContext(request), request.getData().name);
        if (request.getData().format == FORMAT_BINARY) {
            // Base64.decode throws IllegalArgumentException for malformed input.
            byte[] bytes = Base64.decode(request.getData().data, Base64.DEFAULT);
            result = FileUtils.writeBytes(filePath, bytes);
        } else {
            result = FileUtils.writeString(filePath, request.getData().data);
        }

        // Metadata is stored only after a successful write; it copies format and authorities and
        // leaves name and data out, replacing any earlier record for the same name.
        if (result) {
            FileSaveParams params = new FileSaveParams();
            params.format = request.getData().format;
            params.authorities = request.getData().authorities;
            String json = HybridUtils.getGson().toJson(params);
            SharedPrefsUtils.putString(HybridUtils.getContext(request), PREF_HYBRID_STORAGE_FILE, request.getData().name, json);
        }

        return result ? HybridResponse.EMPTY : new HybridResponse(200, "write file failure");
    }

    @HybridMethod(paramClazz = Map.class)
    public HybridResponse setPreference(HybridRequest<Map<String, ?>> request) {
        Map<String, ?> params = request.getData();

        for (String key : params.keySet()) {
            SharedPrefsUtils.putValue(HybridUtils.getContext(request), PREF_HYBRID_STORAGE_PREFERENCE, key, params.get(key));
        }

        HybridContext context = request.getContext();
        Map<HybridContext, ResultCallback<Map<String, ?>>> listeners = PreferenceListenerRegistry.getListeners();
        // The map is compared by identity, so the page that set the values is skipped and every
        // other registered page receives the full params map.
        for (HybridContext currentContext : listeners.keySet()) {
            if (currentContext == context) {
                continue;
            }
            ResultCallback<Map<String, ?>> listener = listeners.get(currentContext);
            if (listener != null) {
                listener.onResult(params);
            }
        }

        return HybridResponse.EMPTY;
    }

    /**
     * "a.txt" passes, while "dir/a.txt" fails because getName returns only "a.txt"; "." and ".."
     * are rejected explicitly.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Response body of loadFile, with data holding text or Base64 according to format.
     */
    private static class FileData {
        @SerializedName("format")
        int format;
        @SerializedName("data")
        String data;
    }

    /**
     * Used both as the saveFile request and as the stored record, in which name and data stay
     * null.
     */
    private static class FileSaveParams {
        @SerializedName("name")
        String name;
        @SerializedName("format")
        int format;
        @SerializedName("data")
        String data;
        @SerializedName("authorities")
        String[] authorities;
    }
}
