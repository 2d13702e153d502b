/*
 * Runs the same native preview recognition as BaseSDK, but passes 1 as the last argument and skips
 * timing and text extraction. For a front (type 0) or back (type 2) card it records only the
 * completeness value, the side and, when possible, a saved image path. A failing return code, an
 * empty result or any other card type yields null.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.nativelib.IDCardScan;

import java.io.File;

public class OnlyCompleteSDK extends SDK {

	protected ResultData recognize(byte[] p_imgdata, int widthStep, int height,
			String basePath) {
		boolean success;
		IDCardScan.Result result = new IDCardScan.Result();
		int retValue = IDCardScan.RecognizeCardPreview(p_imgdata, widthStep,
				height, result, 1);
		// Success is a positive code or exactly -7, as in BaseSDK.
		success = retValue > 0 || retValue == -7;
		if (!success || result.isEmpty()) {
			return null;
		}
		ResultData info = new ResultData();
		// card type 0: front side, 2: back side
		if (result.getCardType() == 0) {
			info.setIsComplete(result.getCardComplete());
			info.setIsFront(true);
			// Both sides name the saved file with getDateAsName, and the bitmap is recycled once
			// written.
			Bitmap bitmap = getRawPhoto(p_imgdata, widthStep, height, result);
			if (bitmap != null && !TextUtils.isEmpty(basePath)) {
				info.setAngel(result.rotateAngle);
				String path = getDateAsName() + ".jpg";
				String imagePath = new File(basePath, path).getAbsolutePath();
				saveBitmap(basePath, path, bitmap);
				info.setOriImagePath(imagePath);
				bitmap.recycle();
			}
		} else {
			if (result.getCardType() != 2) {
				return null;
			}
			info.setIsComplete(result.getCardComplete());
			info.setIsFront(false);
			Bitmap bitmap = getRawPhoto(p_imgdata, widthStep, height, result);
			if (bitmap != null && !TextUtils.isEmpty(basePath)) {
				info.setAngel(result.rotateAngle);
				String path = getDateAsName() + ".jpg";
				String imagePath = new File(basePath, path).getAbsolutePath();
				saveBitmap(basePath, path, bitmap);
				info.setOriImagePath(imagePath);
				bitmap.recycle();
			}
		}
		return info;
	}

}
