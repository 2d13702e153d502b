// Stand-in for the secure-element (TSM) client SDK's constants. Not the vendor's code.
package com.miui.tsmclientsdk;

public class MiTsmConstants {
    public static final String KEY_RESULT_CODE = "key_result_code";
    public static final String KEY_RESULT_MSG = "key_result_msg";

    public enum CardType {
        BANKCARD, TRAFFIC
    }

    public enum OperationType {
        DELETE
    }
}
