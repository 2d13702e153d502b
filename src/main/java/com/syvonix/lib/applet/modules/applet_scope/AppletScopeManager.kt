package com.syvonix.lib.applet.modules.applet_scope

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.syvonix.lib.applet.modules.applet_scope.bean.AppletScopeBean
import com.syvonix.lib.applet.modules.applet_scope.callback.AppletScopeRequestCallback

/**
 * The scopes one mini-program was granted or refused. The user is asked once per scope (a dialog
 * over the applet's activity); the answer is kept per applet and given again on later requests,
 * until the settings page changes it.
 */
class AppletScopeManager(private val context: Context, appId: String) {

    /**
     * One preferences file per appId. A scope is a key only once it has been answered, here or on
     * the settings page.
     */
    private val prefs = context.applicationContext
        .getSharedPreferences("fin_applet_scope_$appId", Context.MODE_PRIVATE)

    /** The scopes this applet has asked for, with the user's answers. */
    fun getAppletScopeList(): List<AppletScopeBean> =
        prefs.all.keys.sorted().mapNotNull { scope ->
            AppletScopeBean.getBean(context, scope)?.apply { enable = prefs.getBoolean(scope, false) }
        }

    /** The bean of a scope a mini-program may ask for, else null. */
    fun isScopeValid(context: Context, scope: String): AppletScopeBean? = AppletScopeBean.getBean(context, scope)

    /**
     * Also what the settings page writes, so a changed switch is the answer later requests get.
     */
    fun setScopeEnable(scope: String, enable: Boolean) {
        prefs.edit().putBoolean(scope, enable).apply()
    }

    fun requestScope(bean: AppletScopeBean, callback: AppletScopeRequestCallback) {
        // A kept answer is given back, deny as well as allow, and no dialog is shown again.
        if (prefs.contains(bean.scope)) {
            callback.allow(prefs.getBoolean(bean.scope, false))
            return
        }
        val activity = context as? Activity
        if (activity == null || activity.isFinishing) {
            // Nobody to ask: the scope is not granted, and the question stays open.
            callback.allow(false)
            return
        }
        // The dialog must be built on the UI thread, so the callback runs there once the user
        // answers.
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setMessage("Allow this mini-program to use ${bean.title}?")
                .setCancelable(false)
                .setPositiveButton("Allow") { _, _ -> answer(bean, true, callback) }
                .setNegativeButton("Deny") { _, _ -> answer(bean, false, callback) }
                .show()
        }
    }

    /** Asks for each scope in turn; true only when every one is allowed. */
    fun requestScope(beans: Array<AppletScopeBean>, callback: (Boolean) -> Unit) {
        // No scopes asked for counts as all allowed.
        if (beans.isEmpty()) {
            callback(true)
            return
        }
        requestScope(beans[0], object : AppletScopeRequestCallback {
            override fun allow(allow: Boolean) {
                // Stops at the first denial: the scopes after it are not asked.
                if (allow) requestScope(beans.copyOfRange(1, beans.size), callback) else callback(false)
            }
        })
    }

    private fun answer(bean: AppletScopeBean, allow: Boolean, callback: AppletScopeRequestCallback) {
        // Stored before the callback, so a request made from inside the callback already finds the
        // answer.
        setScopeEnable(bean.scope, allow)
        bean.enable = allow
        callback.allow(allow)
    }
}
