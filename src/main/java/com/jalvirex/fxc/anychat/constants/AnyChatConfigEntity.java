package com.jalvirex.fxc.anychat.constants;

/**
 * AnyChat video options that AnyChatConfigService fills and AnyChatConstantSetting hands to the
 * SDK (see AnyChatConfigService.initConfig for each field's meaning).
 */
public class AnyChatConfigEntity {
    /**
     * Public ints that stay 0 until AnyChatConfigService fills them.
     */
    public int configMode;
    public int resolution_width;
    public int resolution_height;
    public int videoBitrate;
    public int videoFps;
    public int videoQuality;
    public int videoPreset;
    public int videoOverlay;
    public int videorotatemode;
    public int videoCapDriver;
    public int fixcolordeviation;
    public int videoShowGPURender;
    public int videoAutoRotation;
    public int enableP2P;
    public int useARMv6Lib;
    public int enableAEC;
    public int useHWCodec;
    public int videoShowDriver;
    public int audioPlayDriver;
    public int audioRecordDriver;
}
