// Stand-in for the AnyChat demo business-center classes (com.bairuitech.bussinesscenter), which Maven
// Central does not serve: only the members the account-opening code calls.
package com.bairuitech.bussinesscenter;

/** Video session settings; the defaults are the plain ones (automatic mode, no tuning). */
public class ConfigEntity {
    public int configMode = 0;
    public int resolution_width = 320;
    public int resolution_height = 240;
    public int videoBitrate = 150000;
    public int videoFps = 10;
    public int videoQuality = 3;
    public int videoPreset = 3;
    public int videoOverlay = 1;
    public int videorotatemode = 0;
    public int videoAutoRotation = 1;
    public int videoShowGPURender = 0;
    public int videoShowDriver = 0;
    public int videoCapDriver = 3;
    public int fixcolordeviation = 0;
    public int useHWCodec = 0;
    public int enableP2P = 1;
    public int disenableP2P = 0;
    public int enableAEC = 1;
    public int audioPlayDriver = 3;
    public int audioRecordDriver = 3;
}
