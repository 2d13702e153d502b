/*
 * Runs native ID-card recognition on one preview frame and turns the result into a ResultData with
 * the per-field text of either the front or the back side. The native call fills an
 * IDCardScan.Result in place. Its line types are mapped to setters, and a rotated raw photo from
 * the SDK parent is written under basePath when both are available. A failed return code, an empty
 * result or an unknown card type gives null, so callers must handle a null result.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelrofen.idcardscan.sdk.ResultData;
import com.pelrofen.nativelib.IDCardScan;

import java.io.File;

public class BaseSDK extends SDK {

	protected ResultData recognize(byte[] p_imgdata, int widthStep, int height,
			String basePath) {
		long start = 0;
		long end = 0;
		IDCardScan.Result result = new IDCardScan.Result();
		// Timing covers only the native recognition call; the elapsed milliseconds become the
		// regtime string.
		start = System.currentTimeMillis();
		int retValue = IDCardScan.RecognizeCardPreview(p_imgdata, widthStep,
				height, result, 0);
		end = System.currentTimeMillis();
		// A positive return code or exactly -7 counts as success; any other code, or an empty
		// result, yields null.
		boolean success = retValue > 0 || retValue == -7;
		if (!success || result.isEmpty()) {
			return null;
		}
		ResultData info = new ResultData();
		info.setRegtime((end - start) + "");
		info.setBlurImage(result.idBlurCard);
		info.setIsColorImage(result.idGrayOrColorCard);
		// card type 0: front side, 2: back side
		if (result.getCardType() == 0) {
			// Front side: lines are read up to linesNum and stored by type. A type outside 0–5 is
			// ignored, and a repeated type overwrites the earlier value.
			info.setIsFront(true);
			for (int i = 0, size = result.linesNum; i < size; i++) {
				String lineText = result.lineText[i];
				int lineType = result.lineType[i];
				switch (lineType) {
				case 4: // birthday
					info.setBirthday(lineText);
					break;
				case 1: // name
					info.setName(lineText);
					break;
				case 0: // id number
					info.setId(lineText);
					break;
				case 2: // sex
					info.setSex(lineText);
					break;
				case 3: // nation
					info.setNational(lineText);
					break;
				case 5: // address
					info.setAddress(lineText);
					break;
				}
			}
			// The image is saved only when a bitmap exists and basePath is non-empty. The bitmap
			// is recycled after writing, so only its absolute path stays in the result.
			Bitmap bitmap = getRawPhoto(p_imgdata, widthStep, height, result);
			if (bitmap != null && !TextUtils.isEmpty(basePath)) {
				info.setAngel(result.rotateAngle);
				String path = getDateAsNameOriImg() + ".jpg";
				String imagePath = new File(basePath, path).getAbsolutePath();
				saveBitmap(basePath, path, bitmap);
				info.setOriImagePath(imagePath);
				bitmap.recycle();
			}
		} else {
			// Card types other than 0 and 2 give no result.
			if (result.getCardType() != 2) {
				return null;
			}
			info.setIsFront(false);
			// The back side walks the whole lineType array rather than linesNum, keeping only
			// types 7 and 14.
			int size = result.lineType.length;
			for (int i = 0; i < size; i++) {
				int lineType = result.lineType[i];
				String lineText = result.lineText[i];
				switch (lineType) {
				case 7: // validity
					info.setValidity(lineText);
					break;
				case 14: // issuing authority
					info.setIssueauthority(lineText);
					break;
				}
			}
			Bitmap bitmap = getRawPhoto(p_imgdata, widthStep, height, result);
			if (bitmap != null && !TextUtils.isEmpty(basePath)) {
				info.setAngel(result.rotateAngle);
				// The back side uses a different file-name helper but still records the path as
				// the original image path.
				String path = getDateAsNameTrimImg() + ".jpg";
				String imagePath = new File(basePath, path).getAbsolutePath();
				saveBitmap(basePath, path, bitmap);
				info.setOriImagePath(imagePath);
				bitmap.recycle();
			}
		}
		return info;
	}
}
