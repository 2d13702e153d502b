package com.syvonix.lib.applet.media.video.danmaku.controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

import com.syvonix.lib.applet.media.video.flip.FlipDirection;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws danmaku (comments that fly across a video) on a surface, on its own thread. Each added
 * text enters at the side the direction starts from, on the first lane whose last text has moved
 * off its entry edge by the spacing, and moves span pixels a frame until it has left the surface.
 * A frame is drawn every sleep ms (16 when 0); spanTime is the least time in ms between two texts
 * entering one lane.
 */
public final class DanmakuController {

    private final SurfaceWrapper surface;
    private final FlipDirection direction;
    private final int span;
    private final int sleep;
    private final int spanTime;
    private final int horizontalSpace;
    private final int verticalSpace;
    /**
     * Written by updateSize on the caller's thread and read on the danmaku thread.
     */
    private volatile int width;
    private volatile int height;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * pending is filled from any thread and drained on the danmaku thread under its lock. flying
     * is only touched on the danmaku thread.
     */
    private final List<Item> pending = new ArrayList<>();
    private final List<Item> flying = new ArrayList<>();
    private Thread thread;
    private volatile boolean running;

    private DanmakuController(DanmakuControllerBuilder builder) {
        surface = builder.surface;
        direction = builder.direction;
        // At least 1 pixel a frame, so every text moves and in time leaves. A sleep of 0 or less
        // means 16 ms.
        span = Math.max(1, builder.span);
        sleep = builder.sleep > 0 ? builder.sleep : 16;
        spanTime = builder.spanTime;
        horizontalSpace = builder.horizontalSpace;
        verticalSpace = builder.verticalSpace;
        width = builder.width;
        height = builder.height;
        paint.setTextSize(builder.textSize);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
    }

    /** Queues a text to fly across in color. */
    public void add(String text, int color) {
        synchronized (pending) {
            // The width is measured once, here, and used both for leaving the surface and for lane
            // spacing.
            pending.add(new Item(text, color, paint.measureText(text)));
        }
    }

    public void start() {
        // Calling start while running does nothing. After release, start runs a new thread.
        if (running) {
            return;
        }
        running = true;
        thread = new Thread(this::loop, "danmaku");
        thread.start();
    }

    public void release() {
        running = false;
        if (thread != null) {
            // The interrupt ends a sleep at once, and the loop returns.
            thread.interrupt();
            thread = null;
        }
    }

    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private boolean horizontal() {
        return direction == FlipDirection.RIGHT_LEFT || direction == FlipDirection.LEFT_RIGHT;
    }

    private void loop() {
        while (running) {
            // Steps even when no canvas is available, so texts keep moving while the surface is
            // gone.
            step(System.currentTimeMillis());
            Canvas canvas = surface.lockCanvas();
            if (canvas != null) {
                // Clears to transparent so the video shows through and the last frame's texts are
                // erased.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                Paint.FontMetrics metrics = paint.getFontMetrics();
                for (Item item : flying) {
                    paint.setColor(item.color);
                    // y is the text's top, but drawText takes the baseline. top is negative, so
                    // with top -38 the baseline is y + 38.
                    canvas.drawText(item.text, item.x, item.y - metrics.top, paint);
                }
                surface.unlockCanvasAndPost(canvas);
            }
            try {
                Thread.sleep(sleep);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Moves the flying texts, drops those that left, and lets pending ones enter free lanes. */
    void step(long now) {
        // The size is read once, so a concurrent updateSize can't mix two sizes in one step.
        int w = width;
        int h = height;
        float lineHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
        // Goes backwards so that removing by index doesn't skip the next item.
        for (int i = flying.size() - 1; i >= 0; i--) {
            Item item = flying.get(i);
            switch (direction) {
                case LEFT_RIGHT: item.x += span; break;
                case UP_DOWN: item.y += span; break;
                case DOWN_UP: item.y -= span; break;
                default: item.x -= span; break;
            }
            // Removed once wholly past an edge. Entry positions touch the edge from outside, and
            // since span is at least 1, the first move brings a text in, not out.
            if (item.x > w || item.x + item.length < 0 || item.y > h || item.y + lineHeight < 0) {
                flying.remove(i);
            }
        }
        // Horizontal lanes are rows of lineHeight + verticalSpace: height 400 with rows of 50
        // gives 8. Vertical lanes are 200 px columns: width 1080 gives 5 of 216. There is always
        // at least one lane.
        float laneSize = horizontal() ? lineHeight + verticalSpace : 0;
        int lanes = horizontal() ? Math.max(1, (int) (h / laneSize)) : Math.max(1, w / 200);
        if (!horizontal()) {
            laneSize = w / (float) lanes;
        }
        synchronized (pending) {
            // First in, first out: when the head finds no free lane, all later texts wait for the
            // next step too.
            while (!pending.isEmpty()) {
                int lane = freeLane(lanes, now, w, h, lineHeight);
                if (lane < 0) {
                    break;
                }
                Item item = pending.remove(0);
                item.lane = lane;
                // enteredAt picks a lane's last text and enforces spanTime.
                item.enteredAt = now;
                switch (direction) {
                    case LEFT_RIGHT: item.x = -item.length; item.y = lane * laneSize; break;
                    case UP_DOWN: item.x = lane * laneSize; item.y = -lineHeight; break;
                    case DOWN_UP: item.x = lane * laneSize; item.y = h; break;
                    default: item.x = w; item.y = lane * laneSize; break;
                }
                flying.add(item);
            }
        }
    }

    private int freeLane(int lanes, long now, int w, int h, float lineHeight) {
        // The lowest free lane wins; an empty lane is free at once.
        for (int lane = 0; lane < lanes; lane++) {
            Item last = null;
            for (Item item : flying) {
                // On equal enteredAt, the later item in flying counts as last.
                if (item.lane == lane && (last == null || item.enteredAt >= last.enteredAt)) {
                    last = item;
                }
            }
            if (last == null) {
                return lane;
            }
            if (now - last.enteredAt < spanTime) {
                continue;
            }
            boolean clear;
            switch (direction) {
                // A lane is clear once its last text has come fully inside the entry edge by the
                // spacing.
                case LEFT_RIGHT: clear = last.x >= horizontalSpace; break;
                case UP_DOWN: clear = last.y >= verticalSpace; break;
                case DOWN_UP: clear = last.y + lineHeight <= h - verticalSpace; break;
                default: clear = last.x + last.length <= w - horizontalSpace; break;
            }
            if (clear) {
                return lane;
            }
        }
        // -1 when every lane is busy.
        return -1;
    }

    static final class Item {
        final String text;
        final int color;
        final float length;
        float x;
        float y;
        int lane;
        long enteredAt;

        Item(String text, int color, float length) {
            this.text = text;
            this.color = color;
            this.length = length;
        }
    }

    /** The settings of a controller; the surface and its size come with each new surface. */
    public static final class DanmakuControllerBuilder {
        private SurfaceWrapper surface;
        private FlipDirection direction = FlipDirection.RIGHT_LEFT;
        private int span;
        private int sleep;
        private int spanTime;
        private int horizontalSpace;
        private int verticalSpace;
        private int width;
        private int height;
        /**
         * In pixels, as Paint.setTextSize takes it.
         */
        private final float textSize = 40f;

        public DanmakuControllerBuilder direction(FlipDirection direction) {
            this.direction = direction;
            return this;
        }

        public DanmakuControllerBuilder span(int span) {
            this.span = span;
            return this;
        }

        public DanmakuControllerBuilder sleep(int sleep) {
            this.sleep = sleep;
            return this;
        }

        public DanmakuControllerBuilder spanTime(int spanTime) {
            this.spanTime = spanTime;
            return this;
        }

        public DanmakuControllerBuilder horizontalSpace(int horizontalSpace) {
            this.horizontalSpace = horizontalSpace;
            return this;
        }

        public DanmakuControllerBuilder verticalSpace(int verticalSpace) {
            this.verticalSpace = verticalSpace;
            return this;
        }

        public DanmakuControllerBuilder surface(SurfaceWrapper surface) {
            this.surface = surface;
            return this;
        }

        /**
         * The size at build time; later sizes come through updateSize.
         */
        public DanmakuControllerBuilder width(int width) {
            this.width = width;
            return this;
        }

        public DanmakuControllerBuilder height(int height) {
            this.height = height;
            return this;
        }

        public DanmakuController build() {
            return new DanmakuController(this);
        }
    }
}
