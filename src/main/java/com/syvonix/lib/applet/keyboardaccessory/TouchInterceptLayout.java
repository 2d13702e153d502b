/*
 * FrameLayout that records where a press starts and hides the soft keyboard through KeyboardUtils
 * once a later move, release or cancel lands more than 10 pixels vertically from that point. It
 * consumes every touch event it receives.
 */
package com.syvonix.lib.applet.keyboardaccessory;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.utils.KeyboardUtils;

import kotlin.jvm.JvmOverloads;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TouchInterceptLayout extends FrameLayout {
   private Float lastTouchY;

   @Override
   @SuppressLint({"ClickableViewAccessibility"})
   public boolean onTouchEvent(@Nullable MotionEvent event) {
      Integer action = event != null ? event.getAction() : null;
      // Action 0 is ACTION_DOWN; a null event gives a null action and falls through doing nothing.
      if (action == null || action != 0) {
         // move, up or cancel: hide the keyboard once the finger travelled far enough
         if (action != null && (action == 2 || action == 1 || action == 3)) {
            Float y = this.lastTouchY;
            if (y != null) {
               float ly = y.floatValue();
               // A press at y=100 then a move to y=111 gives 11 > 10 and hides the keyboard, while
               // y=110 does not; lastTouchY is kept, so each later event past the threshold calls
               // hideKeyboard again.
               if (Math.abs(event.getY() - ly) > (float)10) {
                  Context context = this.getContext();
                  Intrinsics.checkExpressionValueIsNotNull(context, "context");
                  KeyboardUtils.hideKeyboard(context);
               }
            }
         }
      } else {
         this.lastTouchY = event.getY();
      }
      // Returning true for the down event keeps the rest of the gesture coming to this view.
      return true;
   }

   public TouchInterceptLayout(@NotNull Context context) {
      this(context, null, 0);
   }

   public TouchInterceptLayout(@NotNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   @JvmOverloads
   public TouchInterceptLayout(@NotNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      Intrinsics.checkParameterIsNotNull(context, "context");
   }
}
