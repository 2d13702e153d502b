// Stand-in for the bank-card OCR engine (not served). Its initialisation is a licence check against
// the vendor, which can't be had here: it always refuses, and nothing is recognised. Not the
// vendor's code.
package com.pelrofen.ccrengine;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Serializable;

public class CCREngine {
    public static final int LICENCE_REFUSED = -1;

    /** A recognised bank card. */
    public static class ResultData implements Serializable {
        private int code;
        private String cardNumber;
        private int[] cardNumPos;
        private String cardInsId;
        private String cardInsName;
        private String bankCardType;
        private String cardValidThru;
        private int rotateAngle;
        private String bankShotsPath;
        private String trimImagePath;

        public int getCode() {
            return code;
        }

        public String getCardNumber() {
            return cardNumber;
        }

        public int[] getCardNumPos() {
            return cardNumPos;
        }

        public String getCardInsId() {
            return cardInsId;
        }

        public String getCardInsName() {
            return cardInsName;
        }

        public String getBankCardType() {
            return bankCardType;
        }

        public String getCardValidThru() {
            return cardValidThru;
        }

        public int getRotateAngle() {
            return rotateAngle;
        }

        public String getBankShotsPath() {
            return bankShotsPath;
        }

        public void setBankShotsPath(String path) {
            bankShotsPath = path;
        }

        public String getTrimImagePath() {
            return trimImagePath;
        }

        public void setTrimImagePath(String path) {
            trimImagePath = path;
        }

        @Override
        public String toString() {
            return "ResultData{code=" + code + ", cardInsName=" + cardInsName + "}";
        }
    }

    public int init(Context context, String appKey) {
        return LICENCE_REFUSED;
    }

    public ResultData recognize(byte[] data, int width, int height) {
        return null;
    }

    public int[] detectBorder(byte[] data, int width, int height, int leftX, int leftY, int rightX,
            int rightY) {
        return null;
    }

    public ResultData recognizeSelect(String imagePath, int[] borderPos) {
        return null;
    }

    public Bitmap ProcessImageSelect(String imagePath, int[] borderPos, int rotateAngle) {
        return null;
    }

    public void release() {
    }
}
