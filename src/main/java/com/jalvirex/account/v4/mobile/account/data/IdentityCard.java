package com.jalvirex.account.v4.mobile.account.data;

import com.google.gson.annotations.SerializedName;
import com.jalvirex.fxc.open.base.data.BasicBusJson;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the ID-card photo upload and recognition: error_no/error_info, and in results the
 * recognised side of the card with its stored file path and secret.
 */
public class IdentityCard extends BasicBusJson implements Serializable {
    /**
     * Rows are of this same class, so each recognised side fills its own entry of results.
     */
    private List<IdentityCard> results;
    /**
     * Gson maps these fields by name to the answer's keys; renaming one stops it being filled.
     */
    private String idno;
    private String custname;
    /**
     * "native" is a Java keyword, so the key is mapped onto another field name.
     */
    @SerializedName("native")
    private String nativeAdress;
    private String birthday;
    private String ethnicname;
    private String sex;
    private String usersex;
    private String policeorg;
    private String idbegindate;
    private String idenddate;
    private String filepath;
    private String secret;

    public List<IdentityCard> getResults() {
        return results;
    }

    public String getIdno() {
        return idno;
    }

    public String getCustname() {
        return custname;
    }

    public String getNativeAdress() {
        return nativeAdress;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getEthnicname() {
        return ethnicname;
    }

    public String getSex() {
        return sex;
    }

    public String getUsersex() {
        return usersex;
    }

    public String getPoliceorg() {
        return policeorg;
    }

    public String getIdbegindate() {
        return idbegindate;
    }

    public String getIdenddate() {
        return idenddate;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getSecret() {
        return secret;
    }
}
