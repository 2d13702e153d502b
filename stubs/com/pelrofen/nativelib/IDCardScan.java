// Stand-in for the ID-card OCR engine's native library (not served). There is no recognition
// engine here: a preview frame is never recognised. Not the vendor's code.
package com.pelrofen.nativelib;

public class IDCardScan {
    public static final int NOT_RECOGNISED = 0;

    /** One recognised card: its side, the text lines and their types, and image checks. */
    public static class Result {
        public int linesNum;
        public String[] lineText = new String[0];
        public int[] lineType = new int[0];
        public int rotateAngle;
        public int idBlurCard;
        public boolean idGrayOrColorCard;
        int cardType = -1;
        int cardComplete;

        public int getCardType() {
            return cardType;
        }

        public int getCardComplete() {
            return cardComplete;
        }

        public boolean isEmpty() {
            return linesNum == 0;
        }
    }

    public static int RecognizeCardPreview(byte[] imageData, int widthStep, int height, Result result,
            int mode) {
        return NOT_RECOGNISED;
    }
}
