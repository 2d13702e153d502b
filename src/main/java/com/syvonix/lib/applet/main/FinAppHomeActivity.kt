package com.syvonix.lib.applet.main

import android.os.Bundle
import com.syvonix.lib.applet.client.FinAppInfo

/**
 * The applet's screen in the applet process: AppletProcessLauncher starts it with the FinAppInfo
 * of the applet that passed the store's checks.
 */
open class FinAppHomeActivity : FinAppBaseActivity() {

    lateinit var mFinAppInfo: FinAppInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        mFinAppInfo = intent.getSerializableExtra(EXTRA_FIN_APP_INFO) as? FinAppInfo ?: FinAppInfo()
        super.onCreate(savedInstanceState)
    }
}
