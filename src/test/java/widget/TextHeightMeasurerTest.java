package widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextHeightMeasurerTest {

    @Test
    public void serifAfterDefaultGetsItsOwnHeight() {
        Paint paint = new Paint();
        paint.setTextSize(97);
        paint.setTypeface(Typeface.DEFAULT);
        TextHeightMeasurer.getTextHeight(paint, "Mask");

        paint.setTypeface(Typeface.SERIF);
        Rect serif = new Rect();
        paint.getTextBounds("M", 0, 1, serif);
        assertEquals(serif.height(), TextHeightMeasurer.getTextHeight(paint, "Mask"), 0f);
    }
}
