// Stand-in for the AnyChat demo business-center classes (com.bairuitech.bussinesscenter), which Maven
// Central does not serve: only the members the account-opening code calls.
package com.bairuitech.bussinesscenter;

/** A video call between two users in a room. */
public class SessionItem {
    public int roomId;
    public final int sourceUserId;
    public final int targetUserId;

    public SessionItem(int roomId, int targetUserId, int sourceUserId) {
        this.roomId = roomId;
        this.targetUserId = targetUserId;
        this.sourceUserId = sourceUserId;
    }

    /** The other party of the call. */
    public int getPeerUserItem(int selfUserId) {
        return selfUserId == sourceUserId ? targetUserId : sourceUserId;
    }
}
