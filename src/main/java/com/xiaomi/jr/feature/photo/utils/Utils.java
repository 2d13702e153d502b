/*
 * Scales an image to requested bounds, starting from a file path, a content Uri or an existing
 * Bitmap. Both public scalePicture overloads pack their arguments into a closure and a join point
 * and hand them to UncheckedExceptionAspect's around advice. The closure's run method then calls
 * the matching *Body method. The path variant decodes the file, applies the rotation read by
 * BitmapUtils, then reuses the Bitmap overload. Intermediate bitmaps are recycled unless they are
 * the one returned.
 */
package com.xiaomi.jr.feature.photo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import com.xiaomi.jr.common.opt.UncheckedException;
import com.xiaomi.jr.common.opt.UncheckedExceptionAspect;
import com.xiaomi.jr.common.utils.BitmapUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class Utils {
    /**
     * This is the static join point part for the path overload, and ajc$tjp_1 is the part for the
     * Bitmap overload. Both are set once and reused to build a join point on every call.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;

    static {
        // This must run before any scalePicture call, because Factory.makeJP reads these static
        // parts.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("Utils.java", Utils.class);
        // Join point reports show Utils.scalePicture for both overloads.
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "scalePicture", "com.xiaomi.jr.feature.photo.utils.Utils", "int:int:java.lang.String", "outputWidth:outputHeight:filePath", "", "android.graphics.Bitmap"), 18);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("9", "scalePicture", "com.xiaomi.jr.feature.photo.utils.Utils", "int:int:android.graphics.Bitmap", "dstWidth:dstHeight:oriBitmap", "", "android.graphics.Bitmap"), 69);
    }

    @UncheckedException
    public static Bitmap scalePicture(int outputWidth, int outputHeight, String filePath) {
        // Each int is boxed twice. The first copy becomes closure state that ScalePathClosure.run
        // unboxes. The second is the join point's argument array. The advice result is cast to
        // Bitmap.
        return (Bitmap) UncheckedExceptionAspect.aspectOf().aroundExecUncheckedExceptionMethod(new ScalePathClosure(new Object[]{Conversions.intObject(outputWidth), Conversions.intObject(outputHeight), filePath, Factory.makeJP(ajc$tjp_0, null, null, new Object[]{Conversions.intObject(outputWidth), Conversions.intObject(outputHeight), filePath})}).linkClosureAndJoinPoint(65536));
    }

    /**
     * A negative size yields null. A zero size leaves that side unbounded, which follows from
     * scaleBitmapBody. A file that cannot be decoded also yields null.
     */
    static final Bitmap scalePathBody(int outputWidth, int outputHeight, String filePath, JoinPoint ajc$tjp_0) {
        if (outputWidth < 0 || outputHeight < 0) {
            return null;
        }
        Bitmap decodeFile = BitmapFactory.decodeFile(filePath);
        if (decodeFile == null) {
            return null;
        }
        int readImageDegree = BitmapUtils.readImageDegree(filePath);
        if (readImageDegree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(readImageDegree);
            // The bitmap is copied through the rotation matrix, so 90 degrees turns a 4000x3000
            // image into 3000x4000. The unrotated source is then recycled because nothing refers
            // to it anymore.
            Bitmap createBitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(), matrix, false);
            decodeFile.recycle();
            decodeFile = createBitmap;
        }
        // This goes through the public Bitmap overload, so the aspect advice applies to this inner
        // call as well.
        Bitmap oriBitmap = scalePicture(outputWidth, outputHeight, decodeFile);
        // The decoded bitmap is recycled only when scaling produced a different object. Recycling
        // the returned bitmap would hand the caller an unusable image.
        if (oriBitmap != decodeFile) {
            decodeFile.recycle();
        }
        return oriBitmap;
    }

    /**
     * Unlike the path variant, this one is not routed through the aspect and applies no rotation.
     * A null context, a null Uri or a negative size returns null before anything is opened.
     */
    public static Bitmap scalePictureFromUri(Context context, int outputWidth, int outputHeight, Uri fileUri) {
        if (outputWidth < 0 || outputHeight < 0 || context == null || fileUri == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            // Any exception from opening or decoding the stream is swallowed and ends up as a null
            // return.
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(fileUri));
        } catch (Exception e) {
        }
        if (bitmap == null) {
            return null;
        }
        Bitmap oriBitmap = scalePicture(outputWidth, outputHeight, bitmap);
        if (oriBitmap != bitmap) {
            bitmap.recycle();
        }
        return oriBitmap;
    }

    @UncheckedException
    public static Bitmap scalePicture(int dstWidth, int dstHeight, Bitmap oriBitmap) {
        // This uses the same packing as the path overload, and ScaleBitmapClosure.run unboxes the
        // state in this order.
        return (Bitmap) UncheckedExceptionAspect.aspectOf().aroundExecUncheckedExceptionMethod(new ScaleBitmapClosure(new Object[]{Conversions.intObject(dstWidth), Conversions.intObject(dstHeight), oriBitmap, Factory.makeJP(ajc$tjp_1, null, null, new Object[]{Conversions.intObject(dstWidth), Conversions.intObject(dstHeight), oriBitmap})}).linkClosureAndJoinPoint(65536));
    }

    /**
     * Bitmaps are scaled down only. A zero bound means that side is unconstrained, and a negative
     * bound returns null.
     */
    static final Bitmap scaleBitmapBody(int dstWidth, int dstHeight, Bitmap oriBitmap, JoinPoint ajc$tjp_1) {
        if (dstWidth < 0 || dstHeight < 0) {
            return null;
        }
        // If either side already fits, the original is returned unchanged. For example, 800x600
        // with a 1000x500 target comes back as is, even though 600 exceeds 500.
        if (oriBitmap.getWidth() <= dstWidth || oriBitmap.getHeight() <= dstHeight) {
            return oriBitmap;
        }
        if (dstWidth > 0 && dstHeight > 0) {
            // When both bounds are set, BitmapUtils computes a crop region and a uniform scale.
            // createBitmap crops to that region and applies the scale with filtering.
            BitmapUtils.CropParams calculateCropParams = BitmapUtils.calculateCropParams(oriBitmap, dstWidth, dstHeight);
            Matrix matrix = new Matrix();
            float scale = calculateCropParams.scale;
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(oriBitmap, calculateCropParams.left, calculateCropParams.top, calculateCropParams.width, calculateCropParams.height, matrix, true);
        } else if (dstWidth > 0) {
            float width = dstWidth * 1.0f;
            // Only the width is bounded, so the aspect ratio is kept. For example, 2000x1500 with
            // dstWidth 1000 gives 1000f/2000*1500 = 750, so the result is 1000x750. Float math
            // avoids integer division collapsing the ratio to 0.
            return Bitmap.createScaledBitmap(oriBitmap, dstWidth, (int) (width / oriBitmap.getWidth() * oriBitmap.getHeight()), true);
        } else if (dstHeight <= 0) {
            // This is reached only when both bounds are zero, so no resizing is requested.
            return oriBitmap;
        } else {
            float height = dstHeight * 1.0f;
            // Only the height is bounded. For example, 2000x1500 with dstHeight 600 gives
            // 600f/1500*2000 = 800, so the result is 800x600, with the width truncated by the int
            // cast.
            return Bitmap.createScaledBitmap(oriBitmap, (int) (height / oriBitmap.getHeight() * oriBitmap.getWidth()), dstHeight, true);
        }
    }
}
