package com.syvonix.lib.applet.modules.store

import com.google.gson.reflect.TypeToken
import com.syvonix.lib.applet.rest.model.ApiResponse
import com.syvonix.lib.applet.rest.model.FinStoreApp
import com.syvonix.lib.applet.rest.model.FrameworkInfo

/** The type of a preloaded applet's miniprogram.json. */
internal class AppletTypeToken : TypeToken<ApiResponse<FinStoreApp>>()

/** The type of a preloaded framework's framework.json. */
internal class FrameworkTypeToken : TypeToken<ApiResponse<FrameworkInfo>>()
