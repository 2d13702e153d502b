// Stand-in for the transit-card reader library's application ids. The real ids belong to the card
// issuers and are not known here, so these are empty and a select with them fails. Not the
// vendor's code.
package com.dalmedor.smartcard.terminal;

import com.dalmedor.smartcard.ByteArray;

public class APDUConstants {
    public static final ByteArray AID_ST_ONE_DAY_PASS = ByteArray.wrap(new byte[0]);
    public static final ByteArray AID_ST_THREE_DAY_PASS = ByteArray.wrap(new byte[0]);
}
