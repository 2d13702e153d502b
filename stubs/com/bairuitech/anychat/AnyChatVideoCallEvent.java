// Stand-in for the AnyChat video SDK (com.bairuitech), which Maven Central does not serve: only the
// members the account-opening code calls.
package com.bairuitech.anychat;

public interface AnyChatVideoCallEvent {
    void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr);
}
