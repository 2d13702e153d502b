package com.syvonix.lib.applet.media.yuv;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppTrace;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;
import kotlin.collections.CollectionsKt;
import kotlin.Pair;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0D\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0010 \n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0012\n\u0002\b\u0003\u0018\0 \u00192\u00020\u0001:\u0002\u0019\u001aB\u001f\u0012\f\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003\u0012\n\b\u0002\u0010\u0005\u001a\u0004\u0018\u00010\u0006\u00a2\u0006\u0002\u0010\u0007J\u0016\u0010\u000e\u001a\u00020\u000f2\u0006\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u0011J\u0006\u0010\u0013\u001a\u00020\u0014J\u001e\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u00182\u0006\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u0011R\u001c\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\b\u0010\t\"\u0004\b\n\u0010\u000bR\u000e\u0010\f\u001a\u00020\rX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u0002\u001a\b\u0012\u0004\u0012\u00020\u00040\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u001b", d2 = {"Lcom/syvonix/lib/applet/media/yuv/Transformers;",
        "", "transforms", "", "Lcom/syvonix/lib/applet/media/yuv/ITransform;", "debugger",
        "Lcom/syvonix/lib/applet/media/yuv/Transformers$Debugger;",
        "(Ljava/util/List;Lcom/syvonix/lib/applet/media/yuv/Transformers$Debugger;)V", "getDebugger",
        "()Lcom/syvonix/lib/applet/media/yuv/Transformers$Debugger;", "setDebugger",
        "(Lcom/syvonix/lib/applet/media/yuv/Transformers$Debugger;)V", "pool",
        "Lcom/syvonix/lib/applet/media/yuv/Pool;", "predict", "Lcom/syvonix/lib/applet/media/yuv/ITransform$Size;",
        "width", "", "height", "release", "", "transform", "Lcom/syvonix/lib/applet/media/yuv/ITransform$SizedBytes;",
        "data", "", "Companion", "Debugger", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class Transformers {
    @Nullable
    private Debugger debugger;
    private final Pool pool;
    private final List<YuvTransform> transforms;

    static {
        new Companion(null);
    }

    public static final class Debugger {
        public Debugger(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
        }

        public final void log(@NotNull String prefix, @NotNull YuvTransform.SizedBytes data) {
            Intrinsics.checkParameterIsNotNull(prefix, "prefix");
            Intrinsics.checkParameterIsNotNull(data, "data");
        }
    }

    public Transformers(@NotNull List<? extends YuvTransform> transforms, @Nullable Debugger debugger) {
        Intrinsics.checkParameterIsNotNull(transforms, "transforms");
        this.transforms = (List<YuvTransform>) transforms;
        this.debugger = debugger;
        this.pool = new Pool();
    }

    // Runs the frame through every transform; the previous step's buffer is returned to the pool after each step
    @NotNull
    public final YuvTransform.SizedBytes transform(@NotNull byte[] data, int width, int height) {
        Intrinsics.checkParameterIsNotNull(data, "data");
        YuvTransform.SizedBytes sizedBytes = new YuvTransform.SizedBytes(data, width, height);
        DecimalFormat decimalFormat = new DecimalFormat("00");
        long currentTimeMillis = System.currentTimeMillis();
        Pool.StatefulBytes statefulBytes = null;
        int index = 0;
        for (Object obj : this.transforms) {
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            YuvTransform yuvTransform = (YuvTransform) obj;
            Pair<YuvTransform.SizedBytes, Pool.StatefulBytes> onTransform = yuvTransform.onTransform(sizedBytes, this.pool, index == this.transforms.size() - 1);
            YuvTransform.SizedBytes transformed = onTransform.getFirst();
            Pool.StatefulBytes transformedHolder = onTransform.getSecond();
            Debugger debugger = this.debugger;
            if (debugger != null) {
                debugger.log(decimalFormat.format(Integer.valueOf(index)) + "-" + yuvTransform.getClass().getSimpleName(), transformed);
            }
            if (statefulBytes != null) {
                Pool pool = this.pool;
                if (statefulBytes == null) {
                    Intrinsics.throwNpe();
                }
                pool.recycle(statefulBytes);
            }
            sizedBytes = transformed;
            statefulBytes = transformedHolder;
            this.pool.showLog();
            index = nextIndex;
        }
        YuvTransform.SizedBytes result = sizedBytes;
        FinAppTrace.d("Transformers", "frame transform cost - " + (System.currentTimeMillis() - currentTimeMillis));
        this.debugger = null;
        return result;
    }

    @NotNull
    public final YuvTransform.Size predict(int width, int height) {
        YuvTransform.Size size = new YuvTransform.Size(width, height);
        Iterator<YuvTransform> it = this.transforms.iterator();
        while (it.hasNext()) {
            YuvTransform yuvTransform = it.next();
            int fromWidth = size.getWidth();
            int fromHeight = size.getHeight();
            size = yuvTransform.predict(size);
            FinAppTrace.d("Transformers", "predict(" + yuvTransform.getClass().getSimpleName() + ") from(" + fromWidth + ", " + fromHeight + ") -> to(" + size.getWidth() + ", " + size.getHeight() + ")");
        }
        return size;
    }

    public final void release() {
        this.pool.clear();
        this.pool.showLog();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
