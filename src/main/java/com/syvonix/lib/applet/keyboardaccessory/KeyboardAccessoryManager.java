/*
 * Keeps a registry of keyboard accessory views keyed by input id and mirrors it in one container
 * layout. Insert, update and remove each parse a JSON option string with Gson into
 * KeyboardAccessoryParams, change the container and the map together, and report the outcome
 * through the page's callback handler under the given callback id. Keyboard show and hide events
 * toggle the container and forward to the accessory for that input id. The height query reports
 * the tallest visible accessory, or 0 while the container is hidden or empty. The map, context and
 * Gson are lazy and created on first access.
 */
package com.syvonix.lib.applet.keyboardaccessory;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.model.KeyboardAccessoryParams;
import com.syvonix.lib.applet.page.PageCore;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

//键盘辅助view管理类
public final class KeyboardAccessoryManager
        implements IKeyboardAccessoryManager {
    /**
     * Holds one property reference per lazy field, in the order keyboardAccessories, context,
     * gSon; each getter below reads its own index, so this order must match the getters.
     */
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(KeyboardAccessoryManager.class), "keyboardAccessories", "getKeyboardAccessories()Ljava/util/Map;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(KeyboardAccessoryManager.class), "context", "getContext()Landroid/content/Context;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(KeyboardAccessoryManager.class), "gSon", "getGSon()Lcom/google/gson/Gson;"))};
    /**
     * Registry of live accessories by input id; it must stay in step with the children of
     * keyboardAccessoryLayout, since the height query reads the map while visibility is set on the
     * container.
     */
    private final Lazy keyboardAccessories;
    /**
     * Resolved from pageCore only on first use, which is when the first accessory view is built.
     */
    private final Lazy context;
    private final Lazy gSon;
    private final PageCore pageCore;
    /**
     * Container for every accessory view; its visibility decides whether any accessory shows and
     * whether the height query returns more than 0.
     */
    private final TouchInterceptLayout keyboardAccessoryLayout;
    private static final String TAG = "KeyboardAccessory";

    private final Map<Long, KeyboardAccessory> getKeyboardAccessories() {
        Lazy lazy = this.keyboardAccessories;
        KProperty kProperty = $$delegatedProperties[0];
        return (Map<Long, KeyboardAccessory>) lazy.getValue();
    }

    private final Context getContext() {
        Lazy lazy = this.context;
        KProperty kProperty = $$delegatedProperties[1];
        return (Context) lazy.getValue();
    }

    private final Gson getGSon() {
        Lazy lazy = this.gSon;
        KProperty kProperty = $$delegatedProperties[2];
        return (Gson) lazy.getValue();
    }

    @Override
    public void onDestroy() {
        // Detaching the views and clearing the map together keeps the registry matching the
        // container for any later call.
        this.keyboardAccessoryLayout.setVisibility(View.GONE);
        this.keyboardAccessoryLayout.removeAllViews();
        this.getKeyboardAccessories().clear();
    }

    @Override
    public void insertKeyboardAccessory(int keyboardHeight, @Nullable String keyboardAccessoryOption, @Nullable String callbackId) throws JSONException {
        FinAppTrace.d(TAG, "insertKeyboardAccessory " + keyboardHeight + ", " + keyboardAccessoryOption + ", " + callbackId);
        // Blank input fails early: null gives the message "Params is null", and a string of spaces
        // fails the same way with those spaces in the message.
        if (keyboardAccessoryOption == null || StringsKt.isBlank(keyboardAccessoryOption)) {
            this.callbackFailure(callbackId, "insertKeyboardAccessory", "Params is " + keyboardAccessoryOption);
            return;
        }
        KeyboardAccessoryParams keyboardAccessoryParams = null;
        try {
            keyboardAccessoryParams = this.getGSon().fromJson(keyboardAccessoryOption, KeyboardAccessoryParams.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            // getLocalizedMessage can be null; callbackFailure turns that into an empty
            // description.
            this.callbackFailure(callbackId, "insertKeyboardAccessory", e.getLocalizedMessage());
            return;
        }
        // Gson yields null for input such as the JSON literal null; in that case the method
        // returns without invoking any callback.
        if (keyboardAccessoryParams == null) return;
        KeyboardAccessoryParams params = keyboardAccessoryParams;
        // Lookup here is by input id alone, so an existing accessory for the same input is
        // replaced whatever its id.
        KeyboardAccessory keyboardAccessory = this.getKeyboardAccessory(params.getInputId());
        if (keyboardAccessory != null) {
            // The old view is detached before the new one is added, so an input id never has two
            // views in the container.
            this.keyboardAccessoryLayout.removeView(keyboardAccessory);
            this.getKeyboardAccessories().remove(params.getInputId());
        }
        KeyboardAccessory accessory = new KeyboardAccessory(this.getContext(), params);
        // Each accessory spans the container's width at its own height and is pinned to the
        // bottom, just above the keyboard.
        this.keyboardAccessoryLayout.addView(accessory, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        long id = params.getInputId();
        this.getKeyboardAccessories().put(id, accessory);
        // Success is reported before any show step; with keyboardHeight 0 the view is added but
        // the container's visibility is left unchanged, so it stays hidden if it was GONE.
        this.callbackSuccess(callbackId, "insertKeyboardAccessory");
        if (keyboardHeight <= 0) return;
        // A positive height means the keyboard is already up, so the container is made visible and
        // the new accessory is told the height at once.
        this.onKeyboardShow(id, keyboardHeight);
    }

    @Override
    public void updateKeyboardAccessory(@Nullable String keyboardAccessoryOption, @Nullable String callbackId) throws JSONException {
        FinAppTrace.d(TAG, "updateKeyboardAccessory " + keyboardAccessoryOption + ", " + callbackId);
        if (keyboardAccessoryOption == null || StringsKt.isBlank(keyboardAccessoryOption)) {
            this.callbackFailure(callbackId, "updateKeyboardAccessory", "Params is " + keyboardAccessoryOption);
            return;
        }
        KeyboardAccessoryParams keyboardAccessoryParams = null;
        try {
            keyboardAccessoryParams = this.getGSon().fromJson(keyboardAccessoryOption, KeyboardAccessoryParams.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            this.callbackFailure(callbackId, "updateKeyboardAccessory", e.getLocalizedMessage());
            return;
        }
        if (keyboardAccessoryParams == null) return;
        KeyboardAccessoryParams params = keyboardAccessoryParams;
        // Uses the params overload, which needs both the input id and the id to match a registered
        // accessory.
        KeyboardAccessory keyboardAccessory = this.getKeyboardAccessory(params);
        if (keyboardAccessory == null) {
            this.callbackFailure(callbackId, "updateKeyboardAccessory", "The keyboard-accessory was not found");
            return;
        }
        KeyboardAccessory accessory = keyboardAccessory;
        accessory.update(params);
        this.callbackSuccess(callbackId, "updateKeyboardAccessory");
    }

    @Override
    public void removeKeyboardAccessory(@Nullable String keyboardAccessoryOption, @Nullable String callbackId) throws JSONException {
        FinAppTrace.d(TAG, "removeKeyboardAccessory " + keyboardAccessoryOption + ", " + callbackId);
        if (keyboardAccessoryOption == null || StringsKt.isBlank(keyboardAccessoryOption)) {
            this.callbackFailure(callbackId, "removeKeyboardAccessory", "Params is " + keyboardAccessoryOption);
            return;
        }
        KeyboardAccessoryParams keyboardAccessoryParams = null;
        try {
            keyboardAccessoryParams = this.getGSon().fromJson(keyboardAccessoryOption, KeyboardAccessoryParams.class);
        }
        catch (Exception e) {
            e.printStackTrace();
            this.callbackFailure(callbackId, "removeKeyboardAccessory", e.getLocalizedMessage());
            return;
        }
        if (keyboardAccessoryParams == null) return;
        KeyboardAccessoryParams params = keyboardAccessoryParams;
        // As in update, a matching input id with a different id counts as not found and nothing is
        // removed.
        KeyboardAccessory keyboardAccessory = this.getKeyboardAccessory(params);
        if (keyboardAccessory == null) {
            this.callbackFailure(callbackId, "removeKeyboardAccessory", "The keyboard-accessory was not found");
            return;
        }
        KeyboardAccessory accessory = keyboardAccessory;
        this.keyboardAccessoryLayout.removeView(accessory);
        this.getKeyboardAccessories().remove(params.getInputId());
        // The container is hidden only once the last accessory is gone, so removing one of several
        // leaves the others showing.
        if (this.getKeyboardAccessories().isEmpty()) {
            this.keyboardAccessoryLayout.setVisibility(View.GONE);
        }
        this.callbackSuccess(callbackId, "removeKeyboardAccessory");
    }

    @Override
    @Nullable
    public KeyboardAccessory getKeyboardAccessory(long inputId) {
        return this.getKeyboardAccessories().get(inputId);
    }

    // Only returns the accessory when its id matches the requested one
    @Nullable
    public KeyboardAccessory getKeyboardAccessory(@NotNull KeyboardAccessoryParams parameters) {
        Intrinsics.checkParameterIsNotNull(parameters, (String)"params");
        KeyboardAccessory keyboardAccessory = this.getKeyboardAccessory(parameters.getInputId());
        if (keyboardAccessory == null) return null;
        KeyboardAccessory view = keyboardAccessory;
        // Intrinsics.areEqual is null-safe equality, so two null ids count as a match.
        if (!Intrinsics.areEqual(view.getParams().getId(), parameters.getId())) return null;
        return view;
    }

    @Override
    public void onKeyboardShow(long inputId, int height) {
        // The container is shown even when no accessory exists for this input id.
        this.keyboardAccessoryLayout.setVisibility(View.VISIBLE);
        KeyboardAccessory keyboardAccessory = this.getKeyboardAccessories().get(inputId);
        if (keyboardAccessory == null) return;
        KeyboardAccessory view = keyboardAccessory;
        view.onKeyboardShow(height);
    }

    @Override
    public void onKeyboardHide(long inputId) {
        // Hiding the container hides every accessory, not only the one for this input id.
        this.keyboardAccessoryLayout.setVisibility(View.GONE);
        KeyboardAccessory keyboardAccessory = this.getKeyboardAccessories().get(inputId);
        if (keyboardAccessory == null) return;
        KeyboardAccessory view = keyboardAccessory;
        view.onKeyboardHide();
    }

    @Override
    public int getKeyboardAccessoriesHeight() {
        // A hidden container contributes no height, whatever the accessories report.
        if (this.keyboardAccessoryLayout.getVisibility() != View.VISIBLE) return 0;
        if (this.getKeyboardAccessories().isEmpty()) {
            return 0;
        }
        Iterator<Map.Entry<Long, KeyboardAccessory>> it = this.getKeyboardAccessories().entrySet().iterator();
        Map.Entry<Long, KeyboardAccessory> entry;
        if (!it.hasNext()) {
            entry = null;
        } else {
            // With one entry the loop is skipped and that entry's height is used if it is visible.
            entry = it.next();
            if (it.hasNext()) {
                Map.Entry<Long, KeyboardAccessory> first = entry;
                int maxHeight = 0;
                // Hidden accessories count as height 0, so they can never be chosen over a visible
                // one.
                if (first.getValue().getVisibility() == View.VISIBLE) {
                    maxHeight = first.getValue().getHeight();
                }
                do {
                    Map.Entry<Long, KeyboardAccessory> next = it.next();
                    int visibleHeight = 0;
                    if (next.getValue().getVisibility() == View.VISIBLE) {
                        visibleHeight = next.getValue().getHeight();
                    }
                    int currentHeight = visibleHeight;
                    // The comparison is strict, so on equal heights the earlier entry in the map's
                    // insertion order is kept. Example: A visible 120, B hidden 200, C visible 150
                    // gives 120, then 0 for B with no change, then 150 for C, so C is chosen and
                    // 150 is returned.
                    if (maxHeight >= currentHeight) continue;
                    entry = next;
                    maxHeight = currentHeight;
                } while (it.hasNext());
            }
        }
        // If the entry left over is not visible, for instance when every accessory is hidden and
        // the first one stays chosen, null is passed here instead of a height.
        return NumberUtils.orZero(entry == null || entry.getValue() == null || entry.getValue().getVisibility() != View.VISIBLE ? null : Integer.valueOf(entry.getValue().getHeight())).intValue();
    }

    public void callbackSuccess(@Nullable String callbackId, @NotNull String apiName) {
        Intrinsics.checkParameterIsNotNull(apiName, (String)"apiName");
        // The success payload is built from the API name alone and handed to the page with the
        // caller's callback id.
        this.pageCore.invokeCallbackHandler(callbackId, CallbackHandlerKt.apiOkString(apiName));
    }

    public void callbackFailure(@Nullable String callbackId, @NotNull String apiName, @Nullable String description) throws JSONException {
        Intrinsics.checkParameterIsNotNull(apiName, (String)"apiName");
        // A null description is sent as an empty string so the failure payload is always built
        // with text.
        this.pageCore.invokeCallbackHandler(callbackId, CallbackHandlerKt.apiFailString(apiName, description == null ? "" : description));
    }

    public KeyboardAccessoryManager(@NotNull PageCore pageCore, @NotNull TouchInterceptLayout keyboardAccessoryLayout) {
        Intrinsics.checkParameterIsNotNull(pageCore, (String)"pageCore");
        Intrinsics.checkParameterIsNotNull(keyboardAccessoryLayout, (String)"keyboardAccessoryLayout");
        this.pageCore = pageCore;
        this.keyboardAccessoryLayout = keyboardAccessoryLayout;
        this.keyboardAccessories = LazyKt.lazy(KeyboardAccessoryMapProvider.INSTANCE);
        // Captures pageCore so that getContext is deferred until the first accessory is built.
        this.context = LazyKt.lazy(new Function0<Context>(){

            public final Context invoke() {
                return pageCore.getContext();
            }
        });
        this.gSon = LazyKt.lazy(GsonProvider.INSTANCE);
    }

    static {
        new Companion(null);
    }


    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
