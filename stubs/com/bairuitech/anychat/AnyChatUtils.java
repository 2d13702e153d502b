// Stand-in for the AnyChat video SDK (com.bairuitech), which Maven Central does not serve: only the
// members the account-opening code calls.
package com.bairuitech.anychat;

public class AnyChatUtils {
    /** The network's address type: 1 IPv4 (the stand-in does not probe). */
    public static int GetAPNType() {
        return 1;
    }
}
