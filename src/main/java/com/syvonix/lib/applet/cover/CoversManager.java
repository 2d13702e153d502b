/*
 * Routes page requests to create, change, animate and delete cover views, and reports cover taps,
 * scrolls and image loads back to the page. Each request arrives as a JSON string with an optional
 * callback id. It is parsed with a lazily built Gson, and the target view is looked up by tag in
 * the scrolling layout, then the fixed layout, then the extra parent layouts. The outcome is sent
 * to the page's callback handler as an ok or fail string for the method name. Inserts take a
 * per-type builder that constructs the cover in the chosen parent and, when touch handling is on,
 * attaches callbacks that route taps and scrolls back here. Without a page, results and page
 * events are dropped.
 */
package com.syvonix.lib.applet.cover;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.display.DimensionKt;
import com.syvonix.lib.applet.display.NumberUtils;
import com.syvonix.lib.applet.page.PageCore;
import com.syvonix.lib.applet.page.components.coverview.model.AnimateParams;
import com.syvonix.lib.applet.page.components.coverview.model.CoverParams;
import com.syvonix.lib.applet.page.components.coverview.model.FinalStyle;
import com.syvonix.lib.applet.page.components.coverview.model.Position;
import com.syvonix.lib.applet.page.components.coverview.model.RemoveParams;
import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are final and set in the constructor; only the Context and Gson are created later, on
 * first use.
 */
public final class CoversManager implements CoverMarker {
    /**
     * Property references for the two lazy properties, at index 0 for context and index 1 for
     * gSon, matching the getters below.
     */
    static final KProperty[] $$delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CoversManager.class), "context", "getContext()Landroid/content/Context;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CoversManager.class), "gSon", "getGSon()Lcom/google/gson/Gson;"))};
    /**
     * Page that receives callback results and events; it may be null, and then callbackSuccess,
     * callbackFailure and every event send do nothing.
     */
    private final PageCore callback;
    /**
     * Resolves to the scrolling layout's Context on first access, so no Context is read before
     * then.
     */
    private final Lazy context$delegate;
    /**
     * Parent for covers inserted without a parentId whose fixed flag is true; it is searched
     * second in every lookup.
     */
    private final CoversLayout fixedCovers;
    private final Lazy gSon$delegate;
    /**
     * When false, builders attach no tap or scroll callback, so such covers never send tap or
     * scroll events to the page.
     */
    private final boolean handleTouchEvent;
    /**
     * When non-null, image loads invoke this hook instead of sending
     * custom_event_onCoverImageViewLoad to the page.
     */
    private final Function0<Unit> onCoverImageLoaded;
    /**
     * Searched last in every lookup; an element matches either by its own tag or through a tagged
     * descendant.
     */
    private final List<FrameLayout> otherParents;
    /**
     * Default parent for covers without a parentId whose fixed flag is false or missing; it is
     * searched first in every lookup.
     */
    private final CoversLayout scrollCovers;

    static {
        // The companion is created when the class loads; it has no members beyond its
        // constructors.
        new Companion(null);
    }

    /**
     * Builder passed to insert for image covers: it constructs a CoverImage in the given parent,
     * always with a load callback and with a tap callback only when touch handling is on.
     */
    final class ImageCoverInserter extends Lambda implements Function2 {

        /**
         * Forwards the loaded image's width and height to onCoverImageViewLoad.
         */
        final class ImageLoadCallback implements CoverImage.ImageCallback {
            ImageLoadCallback() {
            }

            @Override
            public void onCoverImageLoaded(@NotNull CoverImage coverImage, int width, int height) {
                Intrinsics.checkParameterIsNotNull(coverImage, "coverImage");
                CoversManager.this.onCoverImageViewLoad(coverImage, width, height);
            }
        }

        ImageCoverInserter() {
            super(2);
        }

        /**
         * Generic entry point that casts both arguments and calls the typed invoke, so arguments
         * that are not a FrameLayout and a CoverParams throw ClassCastException.
         */
        @Override
        public Object invoke(Object frameLayout, Object coverParams) {
            invoke((FrameLayout) frameLayout, (CoverParams) coverParams);
            return Unit.INSTANCE;
        }

        public final void invoke(@NotNull FrameLayout frameLayout, @NotNull CoverParams coverParams) {
            Intrinsics.checkParameterIsNotNull(frameLayout, "frameLayout");
            Intrinsics.checkParameterIsNotNull(coverParams, "coverParams");
            Context context = CoversManager.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            ICover.CoverCallback coverCallback = null;
            if (CoversManager.this.handleTouchEvent) {
                coverCallback = new ImageTapCallback();
            }
            CoverImage.ImageCallback imageCallback = new ImageLoadCallback();
            // The new view is neither stored nor added to a parent here; insert reports success as
            // soon as this call returns.
            new CoverImage(context, frameLayout, coverParams, coverCallback, imageCallback);
        }

        /**
         * Routes a tap on the image cover to onTapEvent, which picks the image tap event name for
         * a CoverImage.
         */
        final class ImageTapCallback implements ICover.CoverCallback {
            ImageTapCallback() {
            }

            @Override
            public void onTap(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event) {
                Intrinsics.checkParameterIsNotNull(cover, "cover");
                Intrinsics.checkParameterIsNotNull(event, "event");
                CoversManager.this.onTapEvent(cover, event);
            }
        }
    }

    /**
     * Builder for scroll covers: when touch handling is on, its callback routes taps to onTapEvent
     * and moves to onCoverViewScrollEvent.
     */
    final class ScrollCoverInserter extends Lambda implements Function2 {

        final class ScrollTouchCallback implements ScrollCoverView.ScrollCallback {
            ScrollTouchCallback() {
            }

            @Override
            public void onTouchDispatch(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent ev) {
                Intrinsics.checkParameterIsNotNull(cover, "cover");
                Intrinsics.checkParameterIsNotNull(ev, "ev");
                ev.getAction();
            }

            @Override
            public void onTap(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event) {
                Intrinsics.checkParameterIsNotNull(cover, "cover");
                Intrinsics.checkParameterIsNotNull(event, "event");
                CoversManager.this.onTapEvent(cover, event);
            }

            @Override
            public void onTouchMove(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event) {
                Intrinsics.checkParameterIsNotNull(cover, "cover");
                Intrinsics.checkParameterIsNotNull(event, "event");
                // One scroll event reaches the page for each move callback, so a drag sends a
                // stream of scrollTop values.
                CoversManager.this.onCoverViewScrollEvent(cover, event);
            }
        }

        ScrollCoverInserter() {
            super(2);
        }

        @Override
        public Object invoke(Object frameLayout, Object coverParams) {
            invoke((FrameLayout) frameLayout, (CoverParams) coverParams);
            return Unit.INSTANCE;
        }

        public final void invoke(@NotNull FrameLayout frameLayout, @NotNull CoverParams coverParams) {
            Intrinsics.checkParameterIsNotNull(frameLayout, "frameLayout");
            Intrinsics.checkParameterIsNotNull(coverParams, "coverParams");
            Object properties = ScrollCoverView.$$delegatedProperties;
            Context context = CoversManager.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            ScrollCoverView.ScrollCallback scrollCallback = null;
            if (CoversManager.this.handleTouchEvent) {
                scrollCallback = new ScrollTouchCallback();
            }
            new ScrollCoverView(context, frameLayout, coverParams, scrollCallback);
        }
    }

    /**
     * Builder for text covers: it constructs a CoverView in the given parent, with a tap callback
     * only when touch handling is on.
     */
    final class TextCoverInserter extends Lambda implements Function2 {

        TextCoverInserter() {
            super(2);
        }

        @Override
        public Object invoke(Object frameLayout, Object coverParams) {
            invoke((FrameLayout) frameLayout, (CoverParams) coverParams);
            return Unit.INSTANCE;
        }

        public final void invoke(@NotNull FrameLayout frameLayout, @NotNull CoverParams coverParams) {
            Intrinsics.checkParameterIsNotNull(frameLayout, "frameLayout");
            Intrinsics.checkParameterIsNotNull(coverParams, "coverParams");
            Context context = CoversManager.this.getContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "context");
            ICover.CoverCallback coverCallback = null;
            if (CoversManager.this.handleTouchEvent) {
                coverCallback = new TextTapCallback();
            }
            new CoverView(context, frameLayout, coverParams, coverCallback);
        }

        final class TextTapCallback implements ICover.CoverCallback {
            TextTapCallback() {
            }

            @Override
            public void onTap(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event) {
                Intrinsics.checkParameterIsNotNull(cover, "cover");
                Intrinsics.checkParameterIsNotNull(event, "event");
                CoversManager.this.onTapEvent(cover, event);
            }
        }
    }

    /**
     * Supplies the lazy context value: the Context of the scrolling layout, read on the first
     * getContext call.
     */
    final class ContextProvider extends Lambda<Context> implements Function0<Context> {
        ContextProvider() {
            super(0);
        }

        @Override
        public final Context invoke() {
            return CoversManager.this.scrollCovers.getContext();
        }
    }

    /**
     * The method name passed on appears in the log lines and in the ok or fail string returned for
     * callbackId.
     */
    public void insertImageView(@Nullable String params, @Nullable String callbackId) {
        insert(params, callbackId, "insertImageView", new ImageCoverInserter());
    }

    public void insertTextView(@Nullable String params, @Nullable String callbackId) {
        insert(params, callbackId, "insertTextView", new TextCoverInserter());
    }

    public void insertScrollView(@Nullable String params, @Nullable String callbackId) {
        insert(params, callbackId, "insertScrollView", new ScrollCoverInserter());
    }

    /**
     * All three updates share one path; the name only changes the log line and the result string,
     * so these methods do not check the cover's type.
     */
    public void updateImageView(@Nullable String params, @Nullable String callbackId) {
        update(params, callbackId, "updateImageView");
    }

    public void updateTextView(@Nullable String params, @Nullable String callbackId) {
        update(params, callbackId, "updateTextView");
    }

    public void updateScrollView(@Nullable String params, @Nullable String callbackId) {
        update(params, callbackId, "updateScrollView");
    }

    /**
     * Removal likewise does not check the found cover's type against the method name.
     */
    public void removeImageView(@Nullable String params, @Nullable String callbackId) {
        remove(params, callbackId, "removeImageView");
    }

    public void removeTextView(@Nullable String params, @Nullable String callbackId) {
        remove(params, callbackId, "removeTextView");
    }

    public void removeScrollView(@Nullable String params, @Nullable String callbackId) {
        remove(params, callbackId, "removeScrollView");
    }

    /**
     * Animates an existing cover toward finalStyle. Failure is reported for blank or unparseable
     * params, a missing finalStyle, an unknown id, or a view that is not an ICover. Success is
     * reported once the animation starts, not when it ends.
     */
    public void animateCoverView(@Nullable String params, @Nullable String callbackId) {
        FinAppTrace.d("CoversManager", "animateCoverView : " + params + ", " + callbackId);
        if (params == null || StringsKt.isBlank((CharSequence) params)) {
            callbackFailure(callbackId, "animateCoverView");
            return;
        }
        AnimateParams animateParams;
        try {
            // Any parse exception is logged and treated like a null result, so malformed JSON
            // gives a failure callback instead of throwing.
            animateParams = (AnimateParams) getGSon().fromJson(params, AnimateParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            animateParams = null;
        }
        if (animateParams == null) {
            callbackFailure(callbackId, "animateCoverView");
            return;
        }
        FinalStyle finalStyle = animateParams.getFinalStyle();
        if (finalStyle == null) {
            callbackFailure(callbackId, "animateCoverView");
            return;
        }
        String viewId = animateParams.getViewId();
        // The first match wins in the order scrolling layout, fixed layout, extra parents, so a
        // duplicate id in a later layout is never reached.
        View coverView = this.scrollCovers.findViewWithTag(viewId);
        if (coverView == null) {
            coverView = this.fixedCovers.findViewWithTag(viewId);
        }
        if (coverView == null) {
            coverView = findByViewId(viewId);
        }
        if (coverView == null) {
            callbackFailure(callbackId, "animateCoverView");
            return;
        }
        if (coverView instanceof ICover) {
            Position position = ((ICover) coverView).getCoverParams().getPosition();
            // Translations are offsets from the cover's laid-out position. For example, finalStyle
            // left 150 and position left 100 move the view by dipFromFloat(50) pixels on X. A
            // missing left, top or position counts as 0, missing rotate is 0, and missing opacity
            // and scales default to 1.
            ViewPropertyAnimator animator = coverView.animate().setDuration(animateParams.getDuration()).rotation(NumberUtils.orZero(finalStyle.getRotate()).floatValue()).alpha(NumberUtils.orDefault(finalStyle.getOpacity(), Float.valueOf(1.0f)).floatValue()).scaleX(NumberUtils.orDefault(finalStyle.getScaleX(), Float.valueOf(1.0f)).floatValue()).scaleY(NumberUtils.orDefault(finalStyle.getScaleY(), Float.valueOf(1.0f)).floatValue()).translationX(DimensionKt.dipFromFloat(getContext(), NumberUtils.orZero(finalStyle.getLeft()).floatValue() - NumberUtils.orZero(position != null ? position.getLeft() : null).floatValue())).translationY(DimensionKt.dipFromFloat(getContext(), NumberUtils.orZero(finalStyle.getTop()).floatValue() - NumberUtils.orZero(position != null ? position.getTop() : null).floatValue()));
            animator.start();
            callbackSuccess(callbackId, "animateCoverView");
            return;
        }
        callbackFailure(callbackId, "animateCoverView");
    }

    /**
     * Parses CoverParams, picks a parent, runs the builder and reports the outcome. Without a
     * parentId the cover goes to fixedCovers when fixed is true and to scrollCovers otherwise.
     * With a parentId the parent is found by tag like other lookups. Blank params, parse errors or
     * a missing parent report failure, and nothing is built in those cases.
     */
    public void insert(@Nullable String params, @Nullable String callbackId, @NotNull String methodName, @NotNull Function2<? super FrameLayout, ? super CoverParams, Unit> constructor) {
        CoverParams coverParams;
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        Intrinsics.checkParameterIsNotNull(constructor, "constructor");
        FinAppTrace.d("CoversManager", "insert " + methodName + " : " + params + ", " + callbackId);
        if (params == null || StringsKt.isBlank((CharSequence) params)) {
            FinAppTrace.d("CoversManager", methodName + " : fail with NullOrBlank");
            callbackFailure(callbackId, methodName);
            return;
        }
        try {
            coverParams = (CoverParams) getGSon().fromJson(params, CoverParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            FinAppTrace.d("CoversManager", methodName + " : fail with " + e.getMessage());
            coverParams = null;
        }
        if (coverParams == null) {
            callbackFailure(callbackId, methodName);
            return;
        }
        String parentId = coverParams.getParentId();
        if (parentId == null || StringsKt.isBlank((CharSequence) parentId)) {
            // areEqual against true sends a null fixed value to the scrolling layout.
            if (Intrinsics.areEqual(coverParams.getFixed(), Boolean.valueOf(true))) {
                constructor.invoke(this.fixedCovers, coverParams);
            } else {
                constructor.invoke(this.scrollCovers, coverParams);
            }
            callbackSuccess(callbackId, methodName);
            return;
        }
        // The cast is unchecked here and on the next lookup, so tagged parents in the two cover
        // layouts must be FrameLayouts; only the findByViewId result is type-checked.
        FrameLayout frameLayout = (FrameLayout) this.scrollCovers.findViewWithTag(parentId);
        if (frameLayout == null) {
            frameLayout = (FrameLayout) this.fixedCovers.findViewWithTag(parentId);
        }
        if (frameLayout == null) {
            View parentView = findByViewId(parentId);
            // A match in the extra parents that is not a FrameLayout is ignored and leads to the
            // failure below.
            if (parentView != null && (parentView instanceof FrameLayout)) {
                frameLayout = (FrameLayout) parentView;
            }
        }
        if (frameLayout == null) {
            FinAppTrace.d("CoversManager", methodName + " : fail with null parent cover view");
            callbackFailure(callbackId, methodName);
            return;
        }
        constructor.invoke(frameLayout, coverParams);
        callbackSuccess(callbackId, methodName);
    }

    /**
     * Finds the cover by viewId and hands the whole parsed CoverParams to its update method. Ok is
     * reported only when the found view is an ICover.
     */
    public void update(@Nullable String params, @Nullable String callbackId, @NotNull String methodName) {
        CoverParams coverParams;
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        FinAppTrace.d("CoversManager", methodName + " : " + params + ", " + callbackId);
        if (params == null || StringsKt.isBlank((CharSequence) params)) {
            callbackFailure(callbackId, methodName);
            return;
        }
        try {
            coverParams = (CoverParams) getGSon().fromJson(params, CoverParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            coverParams = null;
        }
        if (coverParams == null) {
            callbackFailure(callbackId, methodName);
            return;
        }
        String viewId = coverParams.getViewId();
        View taggedView = this.scrollCovers.findViewWithTag(viewId);
        if (taggedView == null) {
            taggedView = this.fixedCovers.findViewWithTag(viewId);
        }
        View coverView;
        if (taggedView == null) {
            coverView = findByViewId(viewId);
        } else {
            coverView = taggedView;
        }
        if (coverView == null) {
            callbackFailure(callbackId, methodName);
            return;
        }
        if (coverView instanceof ICover) {
            ((ICover) coverView).update(coverParams);
            callbackSuccess(callbackId, methodName);
            return;
        }
        callbackFailure(callbackId, methodName);
    }

    /**
     * Detaches the found cover from its parent. A cover with no ViewGroup parent is left in place
     * but is still reported as removed.
     */
    public void remove(@Nullable String params, @Nullable String callbackId, @NotNull String methodName) {
        RemoveParams removeParams;
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        FinAppTrace.d("CoversManager", methodName + " : " + params + ", " + callbackId);
        if (params == null || StringsKt.isBlank((CharSequence) params)) {
            callbackFailure(callbackId, methodName);
            return;
        }
        try {
            removeParams = (RemoveParams) getGSon().fromJson(params, RemoveParams.class);
        } catch (Exception e) {
            e.printStackTrace();
            removeParams = null;
        }
        if (removeParams == null) {
            callbackFailure(callbackId, methodName);
            return;
        }
        String viewId = removeParams.getViewId();
        View taggedView = this.scrollCovers.findViewWithTag(viewId);
        if (taggedView == null) {
            taggedView = this.fixedCovers.findViewWithTag(viewId);
        }
        View coverView;
        if (taggedView == null) {
            coverView = findByViewId(viewId);
        } else {
            coverView = taggedView;
        }
        if (coverView == null) {
            callbackFailure(callbackId, methodName);
            return;
        }
        if (coverView instanceof ICover) {
            ViewGroup viewGroup;
            ViewParent parent = coverView.getParent();
            if (parent instanceof ViewGroup) {
                viewGroup = (ViewGroup) parent;
            } else {
                viewGroup = null;
            }
            if (viewGroup != null) {
                viewGroup.removeView(coverView);
            }
            callbackSuccess(callbackId, methodName);
            return;
        }
        callbackFailure(callbackId, methodName);
    }

    /**
     * Scans otherParents in order; each entry matches itself when its tag equals viewId, or else a
     * descendant through findViewWithTag. The first non-null result ends the scan, and an empty
     * list returns null.
     */
    private final View findByViewId(String viewId) {
        View view = null;
        for (FrameLayout parent : this.otherParents) {
            if (Intrinsics.areEqual(parent.getTag(), (Object) viewId)) {
                view = parent;
            } else {
                view = parent.findViewWithTag(viewId);
            }
            if (view != null) {
                break;
            }
        }
        return view;
    }

    /**
     * Sends one tap event with a single-entry touches array. clientX and clientY are the event's
     * coordinates relative to the touched view, pageX and pageY are the raw screen coordinates,
     * force is the pressure, and identifier is always 0. A CoverImage uses the image tap event
     * name.
     */
    public void onTapEvent(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(cover, "cover");
        Intrinsics.checkParameterIsNotNull(event, "event");
        PageCore pageCore = this.callback;
        if (pageCore != null) {
            try {
                CoverParams coverParams = cover.getCoverParams();
                String viewId = coverParams.getViewId();
                FinAppTrace.d("CoversManager", "onCoverViewTapEvent " + viewId + " " + coverParams + " " + event.getActionIndex());
                String eventName = "custom_event_onCoverViewTapEvent";
                if (cover instanceof CoverImage) {
                    eventName = "custom_event_onCoverImageTapEvent";
                }
                pageCore.sendToPage(eventName, new JSONObject().put("viewId", viewId).put("touches", new JSONArray().put(new JSONObject().put("clientX", Float.valueOf(event.getX())).put("clientY", Float.valueOf(event.getY())).put("pageX", Float.valueOf(event.getRawX())).put("pageY", Float.valueOf(event.getRawY())).put("force", Float.valueOf(event.getPressure())).put("identifier", 0))).toString());
            } catch (JSONException e) {
                // A JSONException from building the payload, such as one caused by a non-finite
                // float, propagates to the touch dispatcher instead of being swallowed.
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * A supplied hook replaces the page event entirely and receives no size. Otherwise the page
     * gets viewId with the width and height passed by the image callback.
     */
    public void onCoverImageViewLoad(@NotNull CoverImage coverImage, int width, int height) {
        Intrinsics.checkParameterIsNotNull(coverImage, "coverImage");
        Function0<Unit> onLoaded = this.onCoverImageLoaded;
        if (onLoaded != null) {
            onLoaded.invoke();
        } else if (this.callback != null) {
            try {
                String viewId = coverImage.getCoverParams().getViewId();
                FinAppTrace.d("CoversManager", "onCoverImageViewLoad " + viewId + ", " + width + ", " + height);
                this.callback.sendToPage("custom_event_onCoverImageViewLoad", new JSONObject().put("viewId", viewId).put("width", width).put("height", height).toString());
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Only a ScrollCoverView sends an event; scrollTop is its current getScrollY in pixels,
     * sampled at each move.
     */
    public void onCoverViewScrollEvent(@NotNull ICover<? extends CoverAdapter> cover, @NotNull MotionEvent event) {
        Intrinsics.checkParameterIsNotNull(cover, "cover");
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (this.callback != null) {
            try {
                String viewId = cover.getCoverParams().getViewId();
                FinAppTrace.d("CoversManager", "onCoverViewScrollEvent " + viewId + " " + event.getActionIndex());
                if (cover instanceof ScrollCoverView) {
                    this.callback.sendToPage("custom_event_onCoverViewScrollEvent", new JSONObject().put("viewId", viewId).put("scrollTop", ((ScrollCoverView) cover).getScrollY()).toString());
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Primary constructor: it stores the collaborators and sets up the lazy Context and Gson, so
     * nothing is created until first use.
     */
    public CoversManager(@Nullable PageCore pageCore, @NotNull CoversLayout scrollCoversLayout, @NotNull CoversLayout fixedCoversLayout, @NotNull List<? extends FrameLayout> otherParents, boolean handleTouchEvent, @Nullable Function0<Unit> onCoverImageLoaded) {
        Intrinsics.checkParameterIsNotNull(scrollCoversLayout, "scrollCoversLayout");
        Intrinsics.checkParameterIsNotNull(fixedCoversLayout, "fixedCoversLayout");
        Intrinsics.checkParameterIsNotNull(otherParents, "otherParents");
        this.callback = pageCore;
        this.scrollCovers = scrollCoversLayout;
        this.fixedCovers = fixedCoversLayout;
        // The list reference is kept as given, so later changes made by the caller affect lookups.
        this.otherParents = (List<FrameLayout>) otherParents;
        this.handleTouchEvent = handleTouchEvent;
        this.onCoverImageLoaded = onCoverImageLoaded;
        this.context$delegate = LazyKt.lazy(new ContextProvider());
        this.gSon$delegate = LazyKt.lazy(GsonFactory.INSTANCE);
    }

    /** Handles touches, and reports loaded images to the page. */
    public CoversManager(@Nullable PageCore pageCore, @NotNull CoversLayout scrollCoversLayout, @NotNull CoversLayout fixedCoversLayout, @NotNull List<? extends FrameLayout> otherParents) {
        this(pageCore, scrollCoversLayout, fixedCoversLayout, otherParents, true, null);
    }

    // Default-argument constructor: bit 16 defaults handleTouchEvent to true, bit 32 onCoverImageLoaded to null.
    public CoversManager(PageCore pageCore, CoversLayout scrollCoversLayout, CoversLayout fixedCoversLayout, List otherParents, boolean handleTouchEvent, Function0 onCoverImageLoaded, int mask, DefaultConstructorMarker marker) {
        // For example, mask 48 (16 | 32) yields handleTouchEvent true and a null hook, whatever
        // values are passed.
        this(pageCore, scrollCoversLayout, fixedCoversLayout, otherParents, (mask & 16) != 0 ? true : handleTouchEvent, (mask & 32) != 0 ? null : onCoverImageLoaded);
    }

    /**
     * The first call runs ContextProvider and caches its result for every later call.
     */
    private final Context getContext() {
        Lazy lazy = this.context$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Context) lazy.getValue();
    }

    /**
     * The same Gson instance is reused for every parse after the first call.
     */
    private final Gson getGSon() {
        Lazy lazy = this.gSon$delegate;
        KProperty property = $$delegatedProperties[1];
        return (Gson) lazy.getValue();
    }

    /**
     * Sends the ok string for methodName under callbackId; a null callbackId is passed through
     * unchanged.
     */
    public void callbackSuccess(@Nullable String callbackId, @NotNull String methodName) {
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        PageCore pageCore = this.callback;
        if (pageCore != null) {
            pageCore.invokeCallbackHandler(callbackId, CallbackHandlerKt.apiOkString(methodName));
        }
    }

    /**
     * Failure counterpart of callbackSuccess; it also does nothing when there is no page.
     */
    public void callbackFailure(@Nullable String callbackId, @NotNull String methodName) {
        Intrinsics.checkParameterIsNotNull(methodName, "methodName");
        PageCore pageCore = this.callback;
        if (pageCore != null) {
            pageCore.invokeCallbackHandler(callbackId, CallbackHandlerKt.apiFailString(methodName));
        }
    }

    // Rethrows a checked exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
