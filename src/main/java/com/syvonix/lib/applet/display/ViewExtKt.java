/*
 * Static helpers for Android views: a visibility check, reflective reads of a Toolbar's private
 * logo and navigation-button views, one remembered delayed callback per view, and TextView line
 * measurement. The delayed-post pair shares one view tag id, so posting a new callback first
 * cancels the one still pending. Line counting rebuilds a StaticLayout from the TextView's own
 * text settings, using the builder on API 23 and above and the constructor below it.
 */
package com.syvonix.lib.applet.display;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syvonix.lib.applet.R;

import java.lang.reflect.Field;

public final class ViewExtKt {

   public static final boolean isVisible(View view) {
      boolean visible;
      if (view.getVisibility() == View.VISIBLE) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   /**
    * Returns null, after logging under tag "View", if the field can't be found or read. It also
    * returns null when the field holds anything but an ImageView, such as before a logo has been
    * set.
    */
   public static final ImageView getNavigationLogo(Toolbar toolbar) {
      // Toolbar keeps its logo view in a private field.
      try {
         Field field = Toolbar.class.getDeclaredField("mLogoView");
         field.setAccessible(true);
         Object value = field.get(toolbar);
         return (ImageView) (!(value instanceof ImageView) ? null : value);
      } catch (Exception e) {
         Log.e("View", "setNavigationLogo", e);
         return null;
      }
   }

   /**
    * Reads the field the same way as getNavigationLogo and returns null in the same cases.
    */
   public static final ImageButton getNavigationButton(Toolbar toolbar) {
      // Toolbar keeps its navigation button in a private field.
      try {
         Field field = Toolbar.class.getDeclaredField("mNavButtonView");
         field.setAccessible(true);
         Object value = field.get(toolbar);
         return (ImageButton) (!(value instanceof ImageButton) ? null : value);
      } catch (Exception e) {
         Log.e("View", "setNavigationButton", e);
         return null;
      }
   }

   /**
    * Does nothing when the button can't be obtained.
    */
   public static final void setNavigationButton(Toolbar toolbar, Drawable background) {
      ImageButton button = getNavigationButton(toolbar);
      if (button != null) {
         button.setBackground(background);
      }

   }

   /**
    * Cancelling first keeps at most one remembered callback pending per view.
    */
   public static final void postDelayWithRemember(View view, long delay, Runnable callback) {
      cancelRememberedPostDelayed(view);
      // The pending runnable is kept in a view tag so that it can be cancelled later.
      Runnable runnable = new Runnable() {
         @Override
         public final void run() {
            // The tag is cleared before the callback runs, so a new post made from inside the
            // callback keeps its own tag.
            view.setTag(R.id.fin_applet_delay_runnable, null);
            callback.run();
         }
      };
      view.setTag(R.id.fin_applet_delay_runnable, runnable);
      view.postDelayed(runnable, delay);
   }

   /**
    * Only a Runnable stored under this tag id is removed. A missing tag or one holding another
    * type leaves the view unchanged.
    */
   public static final void cancelRememberedPostDelayed(View view) {
      Object tag = view.getTag(R.id.fin_applet_delay_runnable);
      Runnable runnable;
      if (tag instanceof Runnable) {
         runnable = (Runnable)tag;
      } else {
         runnable = null;
      }

      if (runnable != null) {
         view.removeCallbacks(runnable);
         view.setTag(R.id.fin_applet_delay_runnable, null);
      }

   }

   /**
    * The width passed in is the whole view width; compound padding on both sides is subtracted to
    * get the width text can wrap in. The result is capped at getMaxLines, for example 5 laid-out
    * lines with maxLines 3 gives 3.
    */
   public static final int getTextLineCount(TextView textView, int textViewWidth) {
      textViewWidth = textViewWidth - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
      StaticLayout layout;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         layout = getStaticLayout23(textView, textViewWidth);
      } else {
         layout = getStaticLayout(textView, textViewWidth);
      }

      int lineCount = layout.getLineCount();
      int maxLines = textView.getMaxLines();
      int result;
      if (maxLines <= lineCount) {
         result = maxLines;
      } else {
         result = lineCount;
      }

      return result;
   }

   /**
    * Returns the 1-based line of the selection start. An offset on the first line gives 1. It
    * returns -1 when there is no selection or the TextView has no layout yet.
    */
   public static final int getCursorLine(TextView textView) {
      int selectionStart = textView.getSelectionStart();
      if (selectionStart == -1) {
         return -1;
      } else {
         Layout layout = textView.getLayout();
         int line;
         if (layout != null) {
            line = layout.getLineForOffset(selectionStart) + 1;
         } else {
            line = -1;
         }

         return line;
      }
   }

   /**
    * Below API 23: the constructor path, with the ellipsized width equal to the wrap width.
    */
   private static final StaticLayout getStaticLayout(TextView textView, int width) {
      return new StaticLayout(textView.getText(), 0, textView.getText().length(), textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding(), textView.getEllipsize(), width);
   }

   @TargetApi(Build.VERSION_CODES.M)
   private static final StaticLayout getStaticLayout23(TextView textView, int width) {
      // A -1 from getMaxLines is passed to the builder as no line limit.
      StaticLayout.Builder builder = StaticLayout.Builder.obtain(textView.getText(), 0, textView.getText().length(), textView.getPaint(), width).setAlignment(Layout.Alignment.ALIGN_NORMAL).setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR).setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier()).setIncludePad(textView.getIncludeFontPadding()).setBreakStrategy(textView.getBreakStrategy()).setHyphenationFrequency(textView.getHyphenationFrequency()).setMaxLines(textView.getMaxLines() == -1 ? Integer.MAX_VALUE : textView.getMaxLines());
      // Justification mode only exists from API 26.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         builder.setJustificationMode(textView.getJustificationMode());
      }

      // Ellipsizing is copied only for text without a key listener, that is, text that isn't
      // editable.
      if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
         builder.setEllipsize(textView.getEllipsize()).setEllipsizedWidth(width);
      }

      return builder.build();
   }
}
