// Stand-in for the transit-card reader library's SELECT command (ISO 7816-4: CLA A4 P1 P2 Lc data
// Le). Not the vendor's code.
package com.dalmedor.smartcard.apdu;

import com.dalmedor.smartcard.ByteArray;

public class SelectCommand {
    private byte cls;
    private byte p1;
    private byte p2;
    private byte[] data = new byte[0];

    public void setCls(byte cls) {
        this.cls = cls;
    }

    public void setP1(byte p1) {
        this.p1 = p1;
    }

    public void setP2(byte p2) {
        this.p2 = p2;
    }

    public void setData(ByteArray data) {
        this.data = data.toBytes();
    }

    public ByteArray toRawAPDU() {
        byte[] apdu = new byte[data.length + 6];
        apdu[0] = cls;
        apdu[1] = (byte) 0xA4;
        apdu[2] = p1;
        apdu[3] = p2;
        apdu[4] = (byte) data.length;
        System.arraycopy(data, 0, apdu, 5, data.length);
        apdu[apdu.length - 1] = 0;
        return ByteArray.wrap(apdu);
    }
}
