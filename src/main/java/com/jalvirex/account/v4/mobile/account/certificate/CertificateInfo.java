/*
 * Holds the parsed details of one certificate: its base64 text, validity window, serial number,
 * issuer and subject names, signature algorithm and version. Each field is set and read only
 * through plain accessors, with no validation, parsing or derived values, so callers must fill and
 * check the fields themselves.
 */
package com.jalvirex.account.v4.mobile.account.certificate;

import java.util.Date;

/**
 * 证书信息
 */
public class CertificateInfo {
    private String base64CertString;
    /**
     * Start and end of the validity period; nothing here compares them with each other or with the
     * current time.
     */
    private Date   notBefore;
    private Date   notAfter;
    private String serialNumber;
    private String issuerDN;
    private String dn;
    private String sigAlgName;
    /**
     * Kept as text rather than a number, so callers choose how to format or compare it.
     */
    private String  version;

    public String getBase64CertString() {
        return base64CertString;
    }

    public void setBase64CertString(String base64CertString) {
        this.base64CertString = base64CertString;
    }

    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public Date getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(Date notAfter) {
        this.notAfter = notAfter;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    public void setIssuerDN(String issuerDN) {
        this.issuerDN = issuerDN;
    }

    public String getDn() {
        return dn;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public String getSigAlgName() {
        return sigAlgName;
    }

    public void setSigAlgName(String sigAlgName) {
        this.sigAlgName = sigAlgName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
