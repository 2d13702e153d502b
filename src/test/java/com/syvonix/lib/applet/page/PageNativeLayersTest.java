package com.syvonix.lib.applet.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.cover.CoverView;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.packages.PackageManager;
import com.syvonix.lib.applet.rest.model.Package;
import com.syvonix.lib.applet.service.AppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The page's native layers, reached as the page JS reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PageNativeLayersTest {

    private static final OnEventListener NO_EVENTS = new OnEventListener() {
        @Override public void onServiceStart() { }
        @Override public void onServiceLoading() { }
        @Override public void onServiceReady() { }
        @Override public void notifyServiceLoadPackageJs(List<Package> packages) { }
        @Override public void notifyServiceSubscribeHandler(String eventName, String eventData, int callbackId) { }
        @Override public void notifyPageSubscribeHandler(String eventName, String eventData, int[] viewIds) { }
        @Override public void onLaunchCalled() { }
        @Override public void notifyWebSubscribeHandler(String eventName, String eventData, int[] viewIds) { }
        @Override public void onPageEvent(String eventId, String eventData, ICallback webView) { }
        @Override public void onApplyUpdate() { }
        @Override public void onGetPackageFailed(String msg, Package pkg) { }
    };

    @Test
    public void coverViewInsertedByThePageShowsOverItAndIsRemovedAgain() {
        Application app = RuntimeEnvironment.getApplication();
        FinAppInfo info = new FinAppInfo();
        info.setAppId("a1");
        ActivityController<FinAppHomeActivity> controller = Robolectric.buildActivity(FinAppHomeActivity.class,
                new Intent(app, FinAppHomeActivity.class).putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, info));
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        FinAppHomeActivity activity = controller.create().get();
        // the applet's packages, as the screen sets them when it starts the applet; the page made as the screen makes its pages
        activity.finAppletContainer.getRuntime().setPackageManager(new PackageManager(activity));
        AppletPageView page = new AppletPageView(activity, "pages/index/index", activity.finAppletContainer.getFinAppConfig(),
                activity.mAppConfig, activity.finAppletContainer.getApisManager(),
                new AppService(activity, NO_EVENTS, activity.finAppletContainer.getApisManager()), NO_EVENTS, p -> true);
        PageCore core = page.getCurrentPageCore();

        // what the page web view's bridge hands on when the page JS invokes an API
        core.onInvoke(core.getPageWebView(), "insertTextView",
                "{\"viewId\":\"cv1\",\"position\":{\"left\":10,\"top\":20,\"width\":100,\"height\":40},\"label\":{\"content\":\"Hi\"}}", "7");
        View cover = core.findViewWithTag("cv1");
        assertTrue(cover instanceof CoverView);
        assertEquals(View.VISIBLE, ((View) cover.getParent()).getVisibility());
        assertEquals("FinChatJSBridge.invokeCallbackHandler(7,{\"errMsg\":\"insertTextView:ok\"})",
                shadowOf(core.getPageWebView()).getLastEvaluatedJavascript());

        core.onInvoke(core.getPageWebView(), "removeTextView", "{\"viewId\":\"cv1\"}", "8");
        assertNull(core.findViewWithTag("cv1"));
        assertEquals("FinChatJSBridge.invokeCallbackHandler(8,{\"errMsg\":\"removeTextView:ok\"})",
                shadowOf(core.getPageWebView()).getLastEvaluatedJavascript());
    }
}
