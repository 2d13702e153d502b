package com.syvonix.lib.applet.main.state

import android.widget.RelativeLayout
import com.google.gson.Gson
import com.syvonix.lib.applet.client.FinAppConfig
import com.syvonix.lib.applet.client.FinAppInfo
import com.syvonix.lib.applet.client.FinStoreConfig
import com.syvonix.lib.applet.config.AppConfig
import com.syvonix.lib.applet.main.FinAppHomeActivity
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.main.FinAppletContainer
import com.syvonix.lib.applet.main.PageHost
import com.syvonix.lib.applet.main.load.IFinAppletLoader
import com.syvonix.lib.applet.modules.common.gSon
import com.syvonix.lib.applet.modules.appletloadinglayout.IFinAppletLoadingPage
import com.syvonix.lib.applet.page.AppletPageView
import com.syvonix.lib.applet.page.view.NavigationBar
import com.syvonix.lib.applet.service.AppService

/**
 * A stage of an applet start on its screen. Made and switched by FinAppletStateManager, which
 * calls onCreate; onCreate goes on to onStart and onStart to onPageLoad, each a step a stage can
 * take over. What a stage works on, the screen's applet container, its loader and its runtime, is
 * read from the activity at each use.
 */
abstract class FinAppletBaseState(open val activity: FinAppHomeActivity) : IFinAppletState {

    /**
     * Each subclass reports its own class name, so stages are told apart by their type.
     */
    override val name: String
        get() = javaClass.simpleName

    /**
     * The chain onCreate, onStart, onPageLoad runs only through super calls. A stage that
     * overrides onStart without calling super never reaches onPageLoad.
     */
    override fun onCreate() {
        onStart()
    }

    open fun onStart() {
        onPageLoad()
    }

    open fun onPageLoad() {
    }

    override fun onDestroy() {
    }

    /** The screen comes back to the front while this stage holds. */
    open fun onContainerResume() {
    }

    /**
     * This is read from the activity each time, not cached, so a stage always works on the
     * activity's current container.
     */
    val finAppletContainer: FinAppletContainer
        get() = activity.finAppletContainer

    /** The container, under the part of it each stage's first lines name. */
    val container: FinAppletContainer get() = finAppletContainer
    val containerProxy: FinAppletContainer get() = finAppletContainer
    val appletContainer: FinAppletContainer get() = finAppletContainer
    val apiContainer: FinAppletContainer get() = finAppletContainer
    val appletController: FinAppletContainer get() = finAppletContainer
    val viewController: FinAppletContainer get() = finAppletContainer
    val stateController: FinAppletContainer get() = finAppletContainer
    val loadingState: FinAppletContainer get() = finAppletContainer
    val errorHandler: FinAppletContainer get() = finAppletContainer
    val launchReporter: FinAppletContainer get() = finAppletContainer
    val appletLauncher: FinAppletContainer get() = finAppletContainer
    val loadLayout: FinAppletContainer get() = finAppletContainer
    val serviceState: FinAppletContainer get() = finAppletContainer
    val launchInfo: FinAppletContainer get() = finAppletContainer
    val startInfo: FinAppletContainer get() = finAppletContainer
    val host: FinAppletContainer get() = finAppletContainer

    val appletLoader: IFinAppletLoader
        get() = finAppletContainer.finAppletLoader

    /**
     * finAppInfo and finStoreConfig read through this property, so overriding it changes them too.
     */
    open val appInfo: FinAppInfo
        get() = finAppletContainer.appInfo

    val finAppInfo: FinAppInfo
        get() = appInfo

    val finAppConfig: FinAppConfig
        get() = finAppletContainer.finAppConfig

    val fafSdkConfig: FinAppConfig
        get() = finAppConfig

    val config: FinAppConfig
        get() = finAppConfig

    val finStoreConfig: FinStoreConfig
        get() = appInfo.finStoreConfig

    val appConfig: AppConfig
        get() = finAppletContainer.appConfig

    val appletRuntime: AppletRuntime
        get() = finAppletContainer.runtime

    val appService: AppService
        get() = finAppletContainer.appService

    val pageHost: PageHost?
        get() = finAppletContainer.pageHost

    /** The page on top; none yet while a start page waits for the service's launch route. */
    val pageView: AppletPageView?
        get() = finAppletContainer.currentPage

    val navigationBar: NavigationBar
        get() = finAppletContainer.navigationBar

    /**
     * This throws NullPointerException when the container has no loading page yet.
     */
    val loadingPage: IFinAppletLoadingPage
        get() = finAppletContainer.loadingPage!!

    /** The screen's root layout, that the loading page, the pages and a watermark go in. */
    val rootLayout: RelativeLayout
        get() = finAppletContainer.rootLayout

    val mFinAppHomeLayoutProxy: RelativeLayout
        get() = rootLayout

    val mGson: Gson
        get() = gSon
}
