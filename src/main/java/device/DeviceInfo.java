/*
 * Captures device brand, model, OS release and crypto library version at construction and
 * serialises them as a five-key JSON object in toString, returning an empty string if building the
 * JSON throws. Construction also calls InstallationId, so the installation file is created and
 * cached as a side effect.
 */
package device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.lorvatix.mobile.messagecrypto.MessageCrypto;

import org.json.JSONObject;

public class DeviceInfo {

    private final String model;
    private final String brand;
    private final String system;
    private final String sdkVersion;
    private final String algorithms;

    public DeviceInfo(Context ctx) {
        InstallationId.getInstallationId(ctx);
        encodeBase64("");
        this.model = Build.MODEL;
        this.brand = Build.BRAND;
        // No separator goes between "Android" and the release, unlike sdkVersion, which uses a
        // hyphen.
        this.system = "Android" + Build.VERSION.RELEASE;
        this.sdkVersion = "Android-" + MessageCrypto.getVersion();
        this.algorithms = "";
    }

    private static String encodeBase64(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        } else {
            byte[] bytes = text.getBytes();
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject();
            json.put("brand", this.brand);
            json.put("model", this.model);
            json.put("system", this.system);
            json.put("sdkVersion", this.sdkVersion);
            json.put("algorithms", this.algorithms);
            return json.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
