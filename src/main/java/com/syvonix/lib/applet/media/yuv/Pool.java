package com.syvonix.lib.applet.media.yuv;

import com.syvonix.lib.applet.client.FinAppTrace;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Metadata;

import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;

@Metadata(bv = {1, 0, 3}, d1 = "\u00004\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\t\n\u0002\b\u0003\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\0\n\u0002\u0010\u000b\n\u0002\b\u0006\u0018\0 \u00142\u00020\u0001:\u0002\u0014\u0015B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0006\u0010\n\u001a\u00020\u000bJ\u0018\u0010\f\u001a\u00020\u00052\u0006\u0010\r\u001a\u00020\u000e2\b\b\u0002\u0010\u000f\u001a\u00020\u0010J\u000e\u0010\u0011\u001a\u00020\u000b2\u0006\u0010\u0012\u001a\u00020\u0005J\u0006\u0010\u0013\u001a\u00020\u000bR\u0014\u0010\u0003\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0R\u0014\u0010\b\u001a\b\u0012\u0004\u0012\u00020\u00050\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0007X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0016", d2 = {"Lcom/syvonix/lib/applet/media/yuv/Pool;",
        "", "()V", "recycledBytes", "Ljava/util/LinkedList;", "Lcom/syvonix/lib/applet/media/yuv/Pool$StatefulBytes;",
        "recycledSize", "", "usingBytes", "usingSize", "clear", "", "obtain", "size", "", "evict", "", "recycle",
        "stfBytes", "showLog", "Companion", "StatefulBytes", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class Pool {
    private static final String TAG;
    private final LinkedList<StatefulBytes> recycledBytes = new LinkedList<>();
    private long recycledSize;
    private final LinkedList<StatefulBytes> usingBytes = new LinkedList<>();
    private long usingSize;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class StatefulBytes {
        @NotNull
        private final byte[] bytes;
        private boolean using;
        private boolean pinned;

        public StatefulBytes(@NotNull byte[] bytes, boolean using, boolean pinned) {
            Intrinsics.checkParameterIsNotNull(bytes, "bytes");
            this.bytes = bytes;
            this.using = using;
            this.pinned = pinned;
        }

        @NotNull
        public final byte[] getBytes() {
            return this.bytes;
        }

        public final boolean isPinned() {
            return this.pinned;
        }

        public final boolean isUsing() {
            return this.using;
        }

        public final void setPinned(boolean pinned) {
            this.pinned = pinned;
        }

        public final void setUsing(boolean using) {
            this.using = using;
        }

        public StatefulBytes(byte[] bytes, boolean using, boolean pinned, int mask, DefaultConstructorMarker marker) {
            this(bytes, (mask & 2) != 0 ? false : using, (mask & 4) != 0 ? false : pinned);
        }
    }

    public Pool() {
    }

    public final void clear() {
        this.usingBytes.clear();
        this.usingSize = 0L;
        this.recycledBytes.clear();
        this.recycledSize = 0L;
    }

    public final void recycle(@NotNull StatefulBytes statefulBytes) {
        Intrinsics.checkParameterIsNotNull(statefulBytes, "stfBytes");
        if (!statefulBytes.isPinned() && statefulBytes.isUsing()) {
            this.usingBytes.remove(statefulBytes);
            this.usingSize -= statefulBytes.getBytes().length;
            statefulBytes.setUsing(false);
            this.recycledBytes.add(statefulBytes);
            this.recycledSize += statefulBytes.getBytes().length;
        }
    }

    // Reuses a recycled buffer of the same length if there is one; pinned buffers are not tracked as in use
    @NotNull
    public final StatefulBytes obtain(int size, boolean evict) {
        StatefulBytes stfBytes;
        int count = this.recycledBytes.size();
        int index = 0;
        while (true) {
            if (index >= count) {
                stfBytes = null;
                break;
            } else if (this.recycledBytes.get(index).getBytes().length == size) {
                stfBytes = this.recycledBytes.remove(index);
                this.recycledSize -= stfBytes.getBytes().length;
                break;
            } else {
                index++;
            }
        }
        if (stfBytes == null) {
            stfBytes = new StatefulBytes(new byte[size], false, false, 6, null);
        }
        stfBytes.setPinned(evict);
        if (!stfBytes.isPinned()) {
            stfBytes.setUsing(true);
            this.usingBytes.add(stfBytes);
            this.usingSize += stfBytes.getBytes().length;
        }
        return stfBytes;
    }

    public final void showLog() {
        SizeFormatter sizeFormatter = SizeFormatter.INSTANCE;
        FinAppTrace.d(TAG, "showLog InUsing(" + this.usingBytes.size() + " - " + sizeFormatter.formatSize(this.usingSize) + ") Recycled(" + this.recycledBytes.size() + " - " + sizeFormatter.formatSize(this.recycledSize) + ")");
    }

    static final class SizeFormatter extends Lambda implements Function1 {
        public static final SizeFormatter INSTANCE = new SizeFormatter();

        SizeFormatter() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            return formatSize(((Number) obj).longValue());
        }

        @NotNull
        public final String formatSize(long size) {
            if (size < 1024) {
                return size + " bytes";
            }
            if (1024 <= size && size < 1048576) {
                return (size / 1024) + " kb";
            }
            return (size / 1048576) + " mb";
        }
    }

    static {
        new Companion(null);
        String simpleName = Pool.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "Pool::class.java.simpleName");
        TAG = simpleName;
    }
}
