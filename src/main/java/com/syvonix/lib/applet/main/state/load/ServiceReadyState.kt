/*
 * Runs when the applet service becomes ready. It notifies the loader with on_service_ready and
 * loads the applet config from configPath if the startup info says it is not loaded yet. It then
 * informs the event listener and applies settings that depend on that config: a transparent web
 * view background, the screenshot policy, the watermark and the theme. Config initialization comes
 * first so that the later steps read a loaded appConfig.
 */
package com.syvonix.lib.applet.main.state.load

import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.syvonix.lib.applet.interfaces.IFinWatermarkFactory
import com.syvonix.lib.applet.interfaces.OnEventListener
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.utils.ThemeUtils

internal class ServiceReadyState(
        activity: FinAppHomeActivity,
        private val eventListener: OnEventListener,
        private val configPath: String?
) : FinAppletLoadState(activity) {

    override fun onPageLoad() {
        super.onPageLoad()

        initServiceView()
    }

    private fun initServiceView(){
        appletLoader.notifyEvent("on_service_ready", isSync = false)
        val configured = appletRuntime.startupInfo.config.isLoaded
        if (!configured) {
            appConfig.initConfig(activity, configPath)
        }

        eventListener.onServiceReady()

        pageView?.setWebViewBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent))
        applyScreenshotPolicy()
        setupWatermark()
        ThemeUtils.applyTheme(activity, pageView, appConfig)
    }

    private fun applyScreenshotPolicy() {
        // FLAG_SECURE blocks screenshots and screen recording of the window; it is set unless the
        // config enables screenshots.
        if (appConfig.enableScreenShot)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    private fun setupWatermark() {
        try {
            if (appConfig.enableWatermark) {
                // Without a configured factory class name, no watermark is added.
                val watermarkFactoryClassName = finAppConfig.watermarkFactoryClass ?: return
                // The factory is created reflectively by class name and needs a public no-argument
                // constructor; any failure in this block is caught below and only printed.
                val watermarkFactory = Class.forName(watermarkFactoryClassName).newInstance() as IFinWatermarkFactory
                val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                )
                appletRuntime.watermarkView = watermarkFactory.createWatermarkView(activity,
                        params,
                        AppletRuntime.current.watermarkText,
                        appConfig.watermarkExtra)
                appletRuntime.watermarkView?.let { watermarkView ->
                    if (watermarkView.layoutParams == null) {
                        rootLayout.addView(watermarkView, params)
                    } else {
                        rootLayout.addView(watermarkView)
                    }
                }
            } else {
                // With watermarks disabled, any previously created watermark view is detached from
                // the root layout.
                appletRuntime.watermarkView?.let {
                    rootLayout.removeView(it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
