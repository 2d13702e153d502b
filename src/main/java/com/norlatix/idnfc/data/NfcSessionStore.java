package com.norlatix.idnfc.data;

/**
 * Holds the NFC ID-card reading session: the process id and carrier serial the caller passed in,
 * and the card data the reader returned.
 */
public class NfcSessionStore {
    /**
     * One session for the whole process; values stay until overwritten, so a new reading sees the
     * previous one's until it sets its own.
     */
    private static final NfcSessionStore INSTANCE = new NfcSessionStore();

    private String processId;
    private String carrierSn;
    private String cardData;

    public static NfcSessionStore getInstance() {
        return INSTANCE;
    }

    public String getProcessId() {
        return processId;
    }

    public void setProcessId(String processId) {
        // startProcess replaces this with the server's id when one comes back.
        this.processId = processId;
    }

    public String getCarrierSn() {
        return carrierSn;
    }

    public void setCarrierSn(String carrierSn) {
        this.carrierSn = carrierSn;
    }

    public String getCardData() {
        return cardData;
    }

    public void setCardData(String cardData) {
        this.cardData = cardData;
    }
}
