/*
 * Mutable holder for one recognition pass: native detection returns it with the card and digit
 * data, and PredictControll adds the processed frame, the raw frame and the rotation. hasResult
 * and resultValid decide whether it counts as final, and result renders the predicted digits as
 * text with spaces at non-digit positions.
 */
package com.xiaomi.recognizer;

import java.util.List;

public class RecognizeResult {
    public static final int CANDIDATE_COUNT = 4;
    public static final int CARD_NUMBER_COUNT = 19;
    public static final int UNCERTAIN_COUNT_THRESHOLD = 3;
    public static final double CERTAIN_THRESHOLD = 0.9;
    public static final double UNCERTAIN_THRESHOLD = -0.9;

    class Result {
        int index;
        double prob;

        Result(int index, double prob) {
            this.index = index;
            this.prob = prob;
        }
    }

    public float[] recogResult;
    public int[] hisgramtValue;
    public List<List<Result>> analyseData;

    public int[] recogResultNumber;
    public boolean[] uncertainFlags;
    public int uncertainPosCount;
    public int uncertainDigitCount;
    public int[] posFlags;
    public int[] predictCardNumbers;
    public int[] cardArea;
    public int[] digitsArea;
    public int splitIndex;
    public String bankName;
    public boolean hasResult;
    public int cardType;
    public long time;
    public byte[] recogData;
    public byte[] raw;
    public int degree;
    public boolean resultValid;

    public boolean cardTypeDecided() {
        // -1 is the constructor's default, meaning no card type has been set yet.
        return cardType != -1;
    }

    public RecognizeResult() {
        splitIndex = 0;
        hasResult = false;
        resultValid = false;
        cardType = -1;
    }

    public boolean isDigitPos(int pos) {
        // Without a result, or for an out-of-range position, returns false instead of reading
        // posFlags.
        if (!hasResult || pos < 0 || pos >= posFlags.length) {
            return false;
        }
        return posFlags[pos] == 1;
    }

    public String result() {
        StringBuffer results = new StringBuffer();
        // Relies on posFlags being at least as long as predictCardNumbers.
        if (predictCardNumbers != null) {
            for (int i = 0; i < predictCardNumbers.length; i++) {
                // Numbers [6,2,0,1] with flags [1,1,0,1] give "62 1"; a non-digit flag at the last
                // position adds no trailing space.
                if (posFlags[i] == 1) {
                    results.append(predictCardNumbers[i]);
                } else {
                    if (i != predictCardNumbers.length -1) {
                        results.append(" ");
                    }
                }
            }
        }
        // Empty string when predictCardNumbers is null.
        return results.toString();
    }
}
