package com.syvonix.lib.applet.display;

import h.c3.v.l_2;
import h.c3.w.k0;
import h.k2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import k.g.a.d_2;

public final class CollectionUtils {

    /**
     * 复制后遍历，遍历过程中原集合可被修改
     *
     * @param onEach 对每个元素执行的操作
     */
    public static final <T> void forEachCopy(@d_2 Collection<? extends T> $this$copyForEach,
                                             @d_2 l_2<? super T, k2> onEach) {
        k0.f($this$copyForEach, "$this$copyForEach");
        k0.f(onEach, "onEach");
        // Iterates a snapshot, so onEach may modify the source collection without causing
        // ConcurrentModificationException.
        ArrayList<T> temp = new ArrayList<T>($this$copyForEach);
        Iterator<T> iterator = temp.iterator();
        while (iterator.hasNext()) {
            onEach.invoke(iterator.next());
        }
        temp.clear();
    }

    /**
     * 复制后安全遍历，单个元素出错时回调onError
     *
     * @param onEach  对每个元素执行的操作
     * @param onError 元素处理出错时执行的操作
     */
    public static final <T> void forEachCopySafely(@d_2 Collection<? extends T> $this$copyForEachSafety,
                                                   @d_2 l_2<? super T, k2> onEach,
                                                   @d_2 l_2<? super T, k2> onError) {
        k0.f($this$copyForEachSafety, "$this$copyForEachSafety");
        k0.f(onEach, "onEach");
        k0.f(onError, "onError");
        ArrayList<T> temp = new ArrayList<T>($this$copyForEachSafety);
        for (T it : temp) {
            // A throwing element is logged and passed to onError, and iteration then continues
            // with the rest.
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
