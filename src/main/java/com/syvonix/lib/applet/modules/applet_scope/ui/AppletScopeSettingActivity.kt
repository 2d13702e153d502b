package com.syvonix.lib.applet.modules.applet_scope.ui

import android.app.Activity
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.modules.applet_scope.AppletScopeManager

/**
 * The running mini-program's settings page (openSetting): one switch per scope it asked for;
 * turning one changes the kept answer.
 */
class AppletScopeSettingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same per-applet preferences as the running applet's own requests, so both see
        // the same answers.
        val manager = AppletScopeManager(this, AppletRuntime.getAppId() ?: "")
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Only scopes the applet has already asked for and the user answered appear here.
        for (bean in manager.getAppletScopeList()) {
            list.addView(Switch(this).apply {
                text = bean.title
                tag = bean.scope
                isChecked = bean.enable
                // Written at once. The applet's next request for this scope gets the new answer
                // without a dialog.
                setOnCheckedChangeListener { _, checked -> manager.setScopeEnable(bean.scope, checked) }
            })
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }
}
