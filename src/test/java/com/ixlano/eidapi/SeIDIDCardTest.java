package com.ixlano.eidapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** eID: the ID card record the eID service returns, as text or framed with a photo. */
public class SeIDIDCardTest {
    /**
     * Eleven comma-separated fields. Fields are filled only when there are exactly eleven.
     */
    private static final String TEXT = "Li Lei,M,Han,1990,01,02,Road 1,110101199001020011,20200101,20300101,Police";

    @Test
    public void plainTextRecordFillsAllElevenFields() {
        SeIDIDCard card = new SeIDIDCard(TEXT.getBytes());
        assertEquals("Li Lei", card.getName());
        assertEquals("110101199001020011", card.getCardNo());
        assertEquals("Road 1", card.getAddress());
    }

    @Test
    public void framedRecordCarriesTextAndPhoto() {
        byte[] info = TEXT.getBytes();
        byte[] photo = {1, 2, 3};
        // Frame: tag byte 8, a two-byte big-endian text length, the text, a four-byte photo
        // length, then the photo. The text here is 74 bytes, so the frame is 3 + 74 + 4 + 3 = 84
        // bytes.
        byte[] data = new byte[3 + info.length + 4 + photo.length];
        data[0] = 8;
        data[1] = (byte) (info.length >> 8);
        data[2] = (byte) info.length;
        System.arraycopy(info, 0, data, 3, info.length);
        // Only the low byte of the four-byte photo length is set. The three high bytes stay 0,
        // giving a length of 3.
        data[3 + info.length + 3] = (byte) photo.length;
        System.arraycopy(photo, 0, data, 3 + info.length + 4, photo.length);

        SeIDIDCard card = new SeIDIDCard(data);
        assertEquals("Li Lei", card.getName());
        assertArrayEquals(photo, card.getPicture());
    }

    @Test
    public void wrongFieldCountOrOversizedLengthLeavesFieldsEmpty() {
        assertNull(new SeIDIDCard("a,b,c".getBytes()).getName());
        // A declared text length of 0x7f7f = 32639 is more than the 1 byte that follows, so no
        // field is filled.
        assertNull(new SeIDIDCard(new byte[] {8, 0x7f, 0x7f, 'x'}).getName());
        // Empty input leaves the fields null without throwing.
        assertNull(new SeIDIDCard(new byte[0]).getName());
    }
}
