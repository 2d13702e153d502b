package com.syvonix.lib.applet.canvas.ctx2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** A canvas view draws the actions a page hands its 2D context; getImageData reads them back as RGBA. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Canvas2DContextTest {

    @Test
    public void fillClearAndRestoredPaintReadBackAsRgba() throws Exception {
        Canvas2DView view = new Canvas2DView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 40, 40);
        Canvas2DContext context = view.getCanvasContext();

        context.performDraw(new JSONArray("["
                + "{method:'setFillStyle',data:['normal',[255,0,0,255]]},"
                + "{method:'fillPath',data:[{method:'rect',data:[0,0,20,20]}]},"
                + "{method:'save',data:[]},"
                + "{method:'setFillStyle',data:['normal',[0,0,255,255]]},"
                + "{method:'clearRect',data:[5,5,5,5]},"
                + "{method:'restore',data:[]},"
                + "{method:'fillPath',data:[{method:'rect',data:[20,20,10,10]}]}]"), false);

        Canvas2DContext.ImageData data = context.getImageData(0, 0, 40, 40);
        assertEquals(40, data.getWidth());
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(data, 1, 1));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, pixel(data, 7, 7));
        // restore brought back the red paint of before save
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(data, 25, 25));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, pixel(data, 35, 35));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void imageDataAskedWiderThanTheCanvasIsClampedToIt() throws Exception {
        Canvas2DView view = new Canvas2DView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 40, 40);
        Canvas2DContext context = view.getCanvasContext();
        context.performDraw(new JSONArray("[{method:'setFillStyle',data:['normal',[255,0,0,255]]},"
                + "{method:'fillPath',data:[{method:'rect',data:[0,0,20,20]}]}]"), false);

        // at density 2 the 40 px view is a canvas 20 wide
        Canvas2DContext.ImageData data = context.getImageData(0, 0, 40, 40);
        assertEquals(20, data.getWidth());
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(data, 19, 19));
    }

    @Test
    public void aLaterDrawWithoutSetSizeKeepsTheSizeThePageSet() throws Exception {
        Canvas2DView view = new Canvas2DView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 40, 40);
        Canvas2DContext context = view.getCanvasContext();
        context.performDraw(new JSONArray("[{method:'setSize',data:[20,20]}]"), false);
        context.performDraw(new JSONArray("[{method:'setFillStyle',data:['normal',[255,0,0,255]]},"
                + "{method:'fillPath',data:[{method:'rect',data:[0,0,15,15]}]}]"), false);

        // 15 of the page's 20 units are 30 of the view's 40 px
        assertEquals(Color.RED, view.getBitmap().getPixel(25, 25));
    }

    @Test
    public void fillTextDrawsBelowYOnlyWithATopBaseline() throws Exception {
        assertEquals(0, inkedRows("alphabetic"));
        // "top" moves the baseline down by the ascent, so the glyphs show under y = 0
        assertTrue(inkedRows("top") > 5);
    }

    @Test
    public void anEmptyDashListClearsTheDashes() throws Exception {
        assertNull(new DashEffectParser(new JSONArray("[[]]")).invoke());
    }

    @Test
    public void aOneNumberDashListDrawsEqualDashesAndGaps() throws Exception {
        Canvas2DView view = new Canvas2DView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 40, 40);
        Canvas2DContext context = view.getCanvasContext();
        context.performDraw(new JSONArray("[{method:'setStrokeStyle',data:['normal',[255,0,0,255]]},"
                + "{method:'setLineWidth',data:[2]},{method:'setLineDash',data:[[4]]},"
                + "{method:'strokePath',data:[{method:'moveTo',data:[0,10]},{method:'lineTo',data:[40,10]}]}]"), false);

        Canvas2DContext.ImageData data = context.getImageData(0, 0, 40, 40);
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(data, 2, 10));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, pixel(data, 6, 10));
    }

    @Test
    public void setTransformAndTransformTakeARotation() throws Exception {
        // a quarter turn (cos 0, sin 1) moved 30 to the right: x, y goes to 30 - y, x
        Canvas2DContext.ImageData set = drawn("{method:'setTransform',data:[0,1,-1,0,30,0]}");
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(set, 20, 5));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, pixel(set, 5, 20));
        // the same turn after a move 10 down lands 10 lower
        Canvas2DContext.ImageData turned = drawn("{method:'translate',data:[0,10]},"
                + "{method:'transform',data:[0,1,-1,0,30,0]}");
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(turned, 20, 15));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, pixel(turned, 20, 5));
    }

    @Test
    public void scaleAfterTranslateScalesFromTheMovedOrigin() throws Exception {
        // the 10 x 20 rect, doubled from 10, 10, covers 10..30 across and 10..50 down
        Canvas2DContext.ImageData data = drawn("{method:'translate',data:[10,10]},{method:'scale',data:[2,2]}");
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255}, pixel(data, 12, 12));
        assertArrayEquals(new byte[]{0, 0, 0, 0}, pixel(data, 35, 12));
    }

    /** What a page reads back after it fills a red 10 x 20 rect at 0, 0 after the given steps. */
    private static Canvas2DContext.ImageData drawn(String steps) throws Exception {
        Canvas2DView view = new Canvas2DView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 40, 40);
        Canvas2DContext context = view.getCanvasContext();
        context.performDraw(new JSONArray("[{method:'setFillStyle',data:['normal',[255,0,0,255]]}," + steps + ","
                + "{method:'fillPath',data:[{method:'rect',data:[0,0,10,20]}]}]"), false);
        return context.getImageData(0, 0, 40, 40);
    }

    /** Rows with ink after a page draws "HH" in 16px bold at y = 0 with the given baseline. */
    private static int inkedRows(String baseline) throws Exception {
        Canvas2DView view = new Canvas2DView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 40, 40);
        Canvas2DContext context = view.getCanvasContext();
        context.performDraw(new JSONArray("["
                + "{method:'setFillStyle',data:['normal',[0,0,0,255]]},"
                + "{method:'setFont',data:['bold 16px sans-serif']},"
                + "{method:'setTextBaseline',data:['" + baseline + "']},"
                + "{method:'fillText',data:['HH',2,0]}]"), false);
        Canvas2DContext.ImageData data = context.getImageData(0, 0, 40, 40);
        int rows = 0;
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                if (pixel(data, x, y)[3] != 0) {
                    rows++;
                    break;
                }
            }
        }
        return rows;
    }

    private static byte[] pixel(Canvas2DContext.ImageData data, int x, int y) {
        int i = (y * data.getWidth() + x) * 4;
        return Arrays.copyOfRange(data.getBytes(), i, i + 4);
    }
}
