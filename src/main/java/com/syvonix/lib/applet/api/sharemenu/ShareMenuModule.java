/*
 * Handles the showShareMenu and hideShareMenu calls by toggling the forward menu on the activity's
 * current page. invoke routes each event to hideMenu or showMenu. Both read an optional "menus"
 * array and keep only the two recognized names. Each then decides whether the current page's
 * forward menu is touched. Both always report success with a null payload, whatever was done on
 * screen.
 */
package com.syvonix.lib.applet.api.sharemenu;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.page.AppletPageView;
import com.syvonix.lib.applet.display.JsonUtils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShareMenuModule extends BaseApi {

    private final FinAppHomeActivity activity;

    @NotNull
    @Override
    public String[] apis() {
        return new String[]{"showShareMenu", "hideShareMenu"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        // Event names other than the two listed in apis fall through without any callback being
        // invoked.
        switch (event) {
            case "showShareMenu":
                showMenu(param, callback);
                break;
            case "hideShareMenu":
                hideMenu(param, callback);
                break;
        }
    }

    private void hideMenu(JSONObject param, final ICallback callback) {
        // The default target is both menus. A non-empty "menus" array replaces it with only its
        // recognized entries, so ["foo", "shareTimeline"] becomes [shareTimeline].
        ArrayList<String> menus = CollectionsKt.arrayListOf(new String[] { "shareAppMessage", "shareTimeline" });
        if (!JsonUtils.isNullOrEmpty(param)) {
            final JSONArray jsonArray = param.optJSONArray("menus");
            if (jsonArray != null) {
                int size = jsonArray.length();
                if (size > 0) {
                    menus.clear();
                    for (int i = 0; i < size; i++) {
                        String menu = jsonArray.optString(i);
                        if (Intrinsics.areEqual(menu, "shareAppMessage") || Intrinsics.areEqual(menu, "shareTimeline")) {
                            menus.add(menu);
                        }
                    }
                }
            }
        }
        // If the array held nothing recognized, such as ["foo"], the list is empty here and both
        // defaults are restored rather than hiding nothing.
        if (!menus.contains("shareAppMessage") && !menus.contains("shareTimeline")) {
            menus.add("shareAppMessage");
            menus.add("shareTimeline");
        }

        // Only shareAppMessage drives the page. A list of just shareTimeline changes nothing on
        // screen but still succeeds.
        if (menus.contains("shareAppMessage")) {
            AppletPageView vp = this.activity.getCurrentPage();
            if (vp != null) {
                vp.hideForwardMenu();
            }
        }

        callback.onSuccess(null);
    }

    private void showMenu(JSONObject param, final ICallback callback) {
        // Unlike hideMenu, the default here is only shareAppMessage. An array with no recognized
        // entries leaves the list empty, so ["foo"] shows nothing yet still reports success.
        ArrayList<String> menus = CollectionsKt.arrayListOf(new String[] { "shareAppMessage" });
        if (!JsonUtils.isNullOrEmpty(param)) {
            final JSONArray jsonArray = param.optJSONArray("menus");
            if (jsonArray != null) {
                int size = jsonArray.length();
                if (size > 0) {
                    menus.clear();
                    for (int i = 0; i < size; i++) {
                        String menu = jsonArray.optString(i);
                        if (Intrinsics.areEqual(menu, "shareAppMessage") || Intrinsics.areEqual(menu, "shareTimeline")) {
                            menus.add(menu);
                        }
                    }
                }
            }
        }
        // Either entry is enough to show the forward menu. When there is no current page the call
        // is skipped and success is still reported.
        if (menus.contains("shareAppMessage") || menus.contains("shareTimeline")) {
            AppletPageView vp = this.activity.getCurrentPage();
            if (vp != null) {
                vp.showForwardMenu();
            }
        }

        callback.onSuccess(null);
    }

    public ShareMenuModule(@NotNull FinAppHomeActivity activity) {
        super(activity);
        // Kept as a FinAppHomeActivity so getCurrentPage is reachable without a cast.
        this.activity = activity;
    }

    public static final class ShareMenuCompanion {
        private ShareMenuCompanion() {
        }
    }
}
