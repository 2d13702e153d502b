package com.syvonix.lib.applet.page;

import com.syvonix.lib.applet.modules.common.CommonKt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.canvas.ctx2d.Canvas2DView;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.cover.CoverView;
import com.syvonix.lib.applet.display.NumberUtils;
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

import java.lang.reflect.Method;
import java.time.Duration;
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

    /** A page of an applet screen, made as the screen makes its pages. */
    private static PageCore page() {
        Application app = RuntimeEnvironment.getApplication();
        FinAppInfo info = new FinAppInfo();
        info.setAppId("a1");
        ActivityController<FinAppHomeActivity> controller = Robolectric.buildActivity(FinAppHomeActivity.class,
                new Intent(app, FinAppHomeActivity.class).putExtra(FinAppHomeActivity.EXTRA_FIN_APP_INFO, CommonKt.getGSon().toJson(info)));
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        FinAppHomeActivity activity = controller.create().get();
        // the applet's packages, as the screen sets them when it starts the applet; the page made as the screen makes its pages
        activity.finAppletContainer.getRuntime().setPackageManager(new PackageManager(activity));
        AppletPageView page = new AppletPageView(activity, "pages/index/index", activity.finAppletContainer.getFinAppConfig(),
                activity.getMAppConfig(), activity.finAppletContainer.getApisManager(),
                new AppService(activity, NO_EVENTS, activity.finAppletContainer.getApisManager()), NO_EVENTS, p -> true);
        return page.getCurrentPageCore();
    }

    @Test
    public void coverViewInsertedByThePageShowsOverItAndIsRemovedAgain() {
        PageCore core = page();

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

    @Test
    public void canvasInsertedByThePageIsPlacedAtItsPosition() {
        PageCore core = page();

        core.onInvoke(core.getPageWebView(), "insertCanvas",
                "{\"canvasId\":\"c1\",\"position\":{\"left\":5,\"top\":6,\"width\":50,\"height\":60}}", "9");
        View canvas = core.findViewWithTag("c1");
        assertTrue(canvas instanceof Canvas2DView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) canvas.getLayoutParams();
        assertEquals(NumberUtils.toPx(50, canvas.getContext()), lp.width);
        assertEquals(NumberUtils.toPx(6, canvas.getContext()), lp.topMargin);
        assertEquals("FinChatJSBridge.invokeCallbackHandler(9,{\"errMsg\":\"insertCanvas:ok\"})",
                shadowOf(core.getPageWebView()).getLastEvaluatedJavascript());
    }

    @Test
    public void aSecondInputOpenedFromTheFocusedFirstHearsTheKeyboardOpen() throws Exception {
        // no main-process server here: the screen's bind to it fails, as with none installed
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).declareActionUnbindable(app.getPackageName() + ".action.APP_AIDL_SERVER");
        PageCore core = page();
        String field = ",\"style\":{\"width\":200,\"height\":30,\"left\":10,\"top\":100},\"placeholderStyle\":{\"color\":\"#999999\"}}";
        core.onInvoke(core.getPageWebView(), "showKeyboard", "{\"inputId\":1" + field, "10");
        keyboard(core, 300);

        // a tap on a second input while the first is typed in: the keyboard goes down and comes up for it
        core.onInvoke(core.getPageWebView(), "showKeyboard", "{\"inputId\":2" + field, "11");
        keyboard(core, 0);
        keyboard(core, 300);
        assertEquals("FinChatJSBridge.subscribeHandler('custom_event_onKeyboardShow',{\"inputId\":2,\"height\":300})",
                shadowOf(core.getPageWebView()).getLastEvaluatedJavascript());
    }

    /** The keyboard's height changes to height px, as the page's keyboard provider tells its observers. */
    private static void keyboard(PageCore core, int height) throws Exception {
        Method told = KeyboardHeightProvider.class.getDeclaredMethod("notifyHeightChange", int.class, int.class, boolean.class);
        told.setAccessible(true);
        told.invoke(core.getKeyboardHeightProvider(), height, Configuration.ORIENTATION_PORTRAIT, height > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
    }
}
