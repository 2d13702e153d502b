// Stand-in for the eID SDK's carrier info: seven comma-separated text fields. Any field stays null
// when the input does not split into seven parts. Not the vendor's code.
package com.ixlano.eidapi;

public class SeIDInfo {
    private String idCarrier;
    private String issuerOrg;
    private String carrierType;
    private String cosVersion;
    private String fwVersion;
    private String developer;
    private String appletVersion;

    public SeIDInfo(byte[] info) {
        if (info == null || info.length == 0) {
            return;
        }
        String[] parts = new String(info).split(",", -1);
        if (parts.length != 7) {
            return;
        }
        idCarrier = parts[0];
        issuerOrg = parts[1];
        carrierType = parts[2];
        cosVersion = parts[3];
        fwVersion = parts[4];
        developer = parts[5];
        appletVersion = parts[6];
    }

    public String getIdCarrier() {
        return idCarrier;
    }

    public String getIssuerOrg() {
        return issuerOrg;
    }

    public String getCarrierType() {
        return carrierType;
    }

    public String getCosVersion() {
        return cosVersion;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getAppletVersion() {
        return appletVersion;
    }
}
