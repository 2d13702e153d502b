package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;

import java.util.List;

/**
 * The host app's hooks into applet starts: extra keys for choosing an applet's gray-release
 * version (null adds none).
 */
public interface IAppletHandler {

    /**
     * Asked with the applet's id; null or an empty list adds no keys.
     */
    List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(String appId);
}
