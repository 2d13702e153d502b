/*
 * Holds a certificate type code with its display name, both required to be non-empty. Instances
 * come from the server's "certTypeList" array through parseCertTypes, or are built locally.
 * Locally built instances always take their name from one fixed string resource, whatever the
 * type. Equality compares only the type code.
 */
package com.norlatix.bindcard.model;

import android.content.Context;
import android.text.TextUtils;

import com.norlatix.bindcard.R;
import com.norlatix.common.error.ServerException;
import com.norlatix.common.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertType implements Serializable {

    private static final String DEFAULT_CERT_TYPE = "IC";

    private String mCertType;
    private String mCertName;

    /**
     * Every factory goes through here, so a built instance never has an empty mCertType or
     * mCertName; for example, create("", "x") throws IllegalStateException.
     */
    private CertType(String certType, String certName) {
        if (!AppUtils.allNotEmpty(certType, certName)) {
            throw new IllegalStateException("certType or certName is empty");
        }

        mCertType = certType;
        mCertName = certName;
    }

    public static CertType createDefault(Context context) {
        return createWithType(context, DEFAULT_CERT_TYPE);
    }

    public boolean isIdCard() {
        // mCertType is non-null by construction, so this call cannot fail on null.
        return mCertType.equals(DEFAULT_CERT_TYPE);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof CertType)) {
            return false;
        }
        // The name is ignored: two instances with the same type and different names are equal.
        return TextUtils.equals(((CertType) obj).getCertType(), mCertType);
    }

    public String getName() {
        return mCertName;
    }

    public static CertType createWithType(Context context, String certType) {
        String name = context.getResources().getString(R.string.norlatix_hongbao_dialog_message_default_type);
        return new CertType(certType, name);
    }

    public static CertType create(String type, String name) {
        return new CertType(type, name);
    }

    public String getCertType() {
        return mCertType;
    }

    public static ArrayList<CertType> parseCertTypes(JSONObject data) throws ServerException {
        ArrayList<CertType> certTypes = new ArrayList<CertType>();
        try {
            JSONArray certArray = data.optJSONArray("certTypeList");
            // A missing or empty array yields an empty list rather than an error.
            if (certArray != null && certArray.length() > 0) {
                for (int i = 0; i < certArray.length(); i++) {
                    JSONObject certInfoObj = certArray.getJSONObject(i);
                    String type = certInfoObj.getString("type");
                    String name = certInfoObj.getString("name");
                    // Checked here so that bad entries become a ServerException before the
                    // constructor's IllegalStateException can fire; one bad entry fails the whole
                    // list.
                    if (!AppUtils.allNotEmpty(type, name)) {
                        throw new ServerException("IDCardInfo type or name is null");
                    }
                    CertType cardInfo = new CertType(type, name);
                    certTypes.add(cardInfo);
                }
            }
        } catch (JSONException e) {
            throw new ServerException(e);
        }
        return certTypes;
    }

}
