// Stand-in for the AnyChat video SDK (com.bairuitech), which Maven Central does not serve: only the
// members the account-opening code calls.
package com.bairuitech.anychat;

import android.content.Context;
import android.hardware.Camera;

public class AnyChatCameraHelper {
    private Context context;
    private int selected;

    public void SetContext(Context context) {
        this.context = context;
    }

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    public void SelectVideoCapture(int index) {
        selected = index;
    }

    public void setCameraDisplayOrientation() {
    }

    public void CloseCamera() {
    }
}
