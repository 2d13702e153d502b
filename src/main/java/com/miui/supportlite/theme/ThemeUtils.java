/*
 * Reads values of the current theme's attributes. Each getter resolves an attribute into a reused
 * TypedValue and turns it into a color, dimension, drawable, resource id, boolean or int. The main
 * thread shares one static scratch instance, and other threads each get their own through a
 * ThreadLocal. Each getter reads the scratch value before returning, so a later call can safely
 * overwrite it.
 */
package com.miui.supportlite.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.lang.ref.WeakReference;

public class ThemeUtils {
	private static final TypedValue mainThreadValue = new TypedValue();

	private static final ThreadLocal<TypedValue> threadLocalValue = new ThreadLocal<TypedValue>();

	// The main thread shares one instance; other threads get their own.
	private static TypedValue obtainTypedValue(Context context) {
		if (context.getMainLooper().getThread() == Thread.currentThread()) {
			return mainThreadValue;
		} else {
			TypedValue typedValue = threadLocalValue.get();
			if (typedValue == null) {
				typedValue = new TypedValue();
				threadLocalValue.set(typedValue);
			}
			return typedValue;
		}
	}

	public static int getColor(Context context, int attr) {
		TypedValue typedValue = obtainTypedValue(context);
		// Passing true follows references, so resourceId is set when the attribute points to a
		// resource, and data holds the literal when the value is inline.
		if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
			if (typedValue.resourceId > 0) {
				return context.getResources().getColor(typedValue.resourceId);
			} else if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
					&& typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
				return typedValue.data;
			}
		}

		// Reached when the attribute is missing or is neither a resource nor a color int; instead
		// of returning a default, it looks up resource id -1.
		return context.getResources().getColor(-1);
	}

	public static float getDimension(Context context, int attr) {
		// Works only when the attribute references a dimension resource. An inline dimension
		// resolves to resource id 0 and a missing attribute to -1.
		return context.getResources().getDimension(getResourceId(context, attr));
	}

	public static int getDimensionPixelSize(Context context, int attr) {
		return context.getResources().getDimensionPixelSize(
				getResourceId(context, attr));
	}

	public static Drawable getDrawable(Context context, int attr) {
		TypedValue typedValue = obtainTypedValue(context);
		if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
			if (typedValue.resourceId > 0) {
				return context.getResources().getDrawable(typedValue.resourceId);
			} else if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT
					&& typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
				// An inline color literal becomes a plain ColorDrawable.
				return new ColorDrawable(typedValue.data);
			}
		}
		// Returned when the attribute is missing or is neither a resource nor a color.
		return null;
	}

	public static int getResourceId(Context context, int attr) {
		TypedValue typedValue = obtainTypedValue(context);
		if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
			// Can be 0 when the attribute holds a literal value rather than a reference.
			return typedValue.resourceId;
		}
		return -1;
	}

	public static boolean getBoolean(Context context, int attr,
			boolean defValue) {
		boolean value = defValue;
		TypedValue typedValue = obtainTypedValue(context);
		if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
			// A resolved attribute that is not a boolean gives false, not defValue; for example,
			// an integer 1 yields false.
			value = typedValue.type == TypedValue.TYPE_INT_BOOLEAN
					&& typedValue.data != 0;
		}
		return value;
	}

	public static int getInt(Context context, int attr, int defValue) {
		int value = defValue;
		TypedValue typedValue = obtainTypedValue(context);
		if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
			// Only decimal ints count; a hex int such as 0x10 is TYPE_INT_HEX and falls back to
			// defValue.
			value = typedValue.type == TypedValue.TYPE_INT_DEC ? typedValue.data
					: defValue;
		}
		return value;
	}

	/**
	 * Always throws, which blocks instantiation even through a subclass.
	 */
	protected ThemeUtils() throws InstantiationException {
		throw new InstantiationException("Cannot instantiate utility class");
	}

	private static class ContextRef {
		public final WeakReference<Context> context;
		public final boolean flag;

		public ContextRef(Context context, boolean flag) {
			this.context = new WeakReference<Context>(context);
			this.flag = flag;
		}
	}

	private static ContextRef cachedContext;
}
