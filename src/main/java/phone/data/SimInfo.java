package phone.data;

/**
 * What a SIM says about itself: ICCID, IMSI, operator (MCC+MNC) and line 1 number.
 */
public class SimInfo {
    public final String iccid;
    public final String imsi;
    public final String mccmnc;
    public final String line1Number;

    /**
     * No field is checked, and null is stored as given.
     */
    public SimInfo(String iccid, String imsi, String mccmnc, String line1Number) {
        this.iccid = iccid;
        this.imsi = imsi;
        this.mccmnc = mccmnc;
        this.line1Number = line1Number;
    }
}
