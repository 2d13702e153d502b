/*
 * Null-tolerant emptiness, equality and null-check helpers for strings, collections, maps and
 * Android sparse containers. Each typed isEmpty treats null as empty; isEmpty(Object) repeats
 * those checks at runtime for a value whose static type is Object. Overloads are picked by the
 * compile-time type, so a value declared as Object always goes through the runtime-checking
 * version.
 */
package com.norlatix.common.util;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import androidx.annotation.RequiresApi;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class ObjectUtils {

    public static boolean isEmpty(CharSequence cs) {
        // Uses the length of toString rather than CharSequence.length, so the answer depends on
        // the sequence's string form.
        return cs == null || cs.toString().length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public static boolean isEmpty(Collection c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection c) {
        return !isEmpty(c);
    }

    public static boolean isEmpty(Map m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(Map m) {
        return !isEmpty(m);
    }

    public static boolean isEmpty(SimpleArrayMap m) {
        return m == null || m.isEmpty();
    }

    public static boolean isNotEmpty(SimpleArrayMap m) {
        return !isEmpty(m);
    }

    public static boolean isEmpty(SparseArray a) {
        return a == null || a.size() == 0;
    }

    public static boolean isNotEmpty(SparseArray a) {
        return !isEmpty(a);
    }

    public static boolean isEmpty(SparseBooleanArray a) {
        return a == null || a.size() == 0;
    }

    public static boolean isNotEmpty(SparseBooleanArray a) {
        return !isEmpty(a);
    }

    public static boolean isEmpty(SparseIntArray a) {
        return a == null || a.size() == 0;
    }

    public static boolean isNotEmpty(SparseIntArray a) {
        return !isEmpty(a);
    }

    @RequiresApi(api =	 Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isEmpty(SparseLongArray a) {
        return a == null || a.size() == 0;
    }

    @RequiresApi(api =	Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static boolean isNotEmpty(SparseLongArray a) {
        return !isEmpty(a);
    }

    public static boolean isEmpty(LongSparseArray a) {
        return a == null || a.size() == 0;
    }

    /**
     * Returns true for null or for any supported container with no entries, and false for a
     * non-null value of any other type, such as an Integer.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        // Array.getLength works for both object and primitive arrays, so an empty int[] counts as
        // empty too.
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            return true;
        }
        if (obj instanceof CharSequence && obj.toString().length() == 0) {
            return true;
        }
        if (obj instanceof Collection && ((Collection) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof Map && ((Map) obj).isEmpty()) {
            return true;
        }

        if (obj instanceof SimpleArrayMap && ((SimpleArrayMap) obj).isEmpty()) {
            return true;
        }
        if (obj instanceof SparseArray && ((SparseArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseBooleanArray && ((SparseBooleanArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof SparseIntArray && ((SparseIntArray) obj).size() == 0) {
            return true;
        }
        // The SDK checks keep the framework sparse types from being referenced on levels below
        // where they exist; below those levels such values reach the final false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && obj instanceof
                SparseLongArray && ((SparseLongArray) obj).size() == 0) {
            return true;
        }
        if (obj instanceof LongSparseArray && ((LongSparseArray) obj).size() == 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (obj instanceof android.util.LongSparseArray
                    && ((android.util.LongSparseArray) obj).size() == 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isNotEmpty(LongSparseArray a) {
        return !isEmpty(a);
    }

    @RequiresApi(api =	Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isEmpty(android.util.LongSparseArray a) {
        return a == null || a.size() == 0;
    }

    @RequiresApi(api =	Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isNotEmpty(android.util.LongSparseArray a) {
        return !isEmpty(a);
    }

    public static boolean equal(Object a, Object b) {
        // The reference check covers both arguments being null, or the same object, without
        // calling equals.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean equal(String a, String b) {
        // Gives the same answers as equal(Object, Object); a call with two String arguments
        // resolves to this overload.
        if (a == null && b == null) {
            return true;
        }

        return a != null && a.equals(b);
    }

    public static int hashOf(Object o) {
        // Null hashes to 0, so it can be used in hashCode methods with nullable fields.
        return o != null ? o.hashCode() : 0;
    }

    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null) {
            // Returns the argument unchanged when it is not null, so it can be used inline in an
            // assignment.
            throw new NullPointerException(message);
        }
        return obj;
    }

    public static <T> T firstNonNull(T a, T b) {
        // Returns b whenever a is null, even if b is also null.
        return a != null ? a : b;
    }
}
