/*
 * Iterates over a snapshot of a collection, so callbacks may change the original; the second
 * variant also keeps going past a failing element.
 */
package com.syvonix.lib.applet.display;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

public final class CollectionUtils {

    /**
     * 复制后遍历，遍历过程中原集合可被修改
     *
     * @param onEach 对每个元素执行的操作
     */
    public static final <T> void forEachCopy(@NotNull Collection<? extends T> collection,
                                             @NotNull Function1<? super T, Unit> onEach) {
        Intrinsics.checkParameterIsNotNull(collection, "$this$copyForEach");
        Intrinsics.checkParameterIsNotNull(onEach, "onEach");
        // Because the loop runs over this copy, changes onEach makes to the original are not seen
        // and raise no ConcurrentModificationException.
        ArrayList<T> temp = new ArrayList<T>(collection);
        Iterator<T> iterator = temp.iterator();
        while (iterator.hasNext()) {
            onEach.invoke(iterator.next());
        }
        // Clearing empties only the local copy; the caller's collection keeps its elements.
        temp.clear();
    }

    /**
     * 复制后安全遍历，单个元素出错时回调onError
     *
     * @param onEach  对每个元素执行的操作
     * @param onError 元素处理出错时执行的操作
     */
    public static final <T> void forEachCopySafely(@NotNull Collection<? extends T> collection,
                                                   @NotNull Function1<? super T, Unit> onEach,
                                                   @NotNull Function1<? super T, Unit> onError) {
        Intrinsics.checkParameterIsNotNull(collection, "$this$copyForEachSafety");
        Intrinsics.checkParameterIsNotNull(onEach, "onEach");
        Intrinsics.checkParameterIsNotNull(onError, "onError");
        ArrayList<T> temp = new ArrayList<T>(collection);
        for (T it : temp) {
            try {
                onEach.invoke(it);
            } catch (Throwable t) {
                t.printStackTrace();
                onError.invoke(it);
            }
        }
        temp.clear();
    }
}
