// Stand-in for the AnyChat video SDK (com.bairuitech), which Maven Central does not serve: only the
// members the account-opening code calls.
// Binds remote video to surfaces: each bound surface gets an index; no video arrives without a server.
package com.bairuitech.anychat;

import android.view.SurfaceHolder;

import java.util.ArrayList;

public class AnyChatVideoHelper {
    private final ArrayList<SurfaceHolder> holders = new ArrayList<>();
    private final ArrayList<Integer> users = new ArrayList<>();

    public int bindVideo(SurfaceHolder holder) {
        holders.add(holder);
        users.add(-1);
        return holders.size() - 1;
    }

    public void SetVideoUser(int index, int userId) {
        if (index >= 0 && index < users.size()) users.set(index, userId);
    }

    public void UnBindVideo(int index) {
        if (index >= 0 && index < holders.size()) {
            holders.set(index, null);
            users.set(index, -1);
        }
    }
}
