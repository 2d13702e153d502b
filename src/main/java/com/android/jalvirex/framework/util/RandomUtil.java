package com.android.jalvirex.framework.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** [0, bound) 内的随机下标 */
    public static int getRandom(int bound) {
        // A bound of zero or less returns 0 instead of throwing as nextInt would.
        return bound <= 0 ? 0 : RANDOM.nextInt(bound);
    }

    /** [start, end) 内不重复的随机排列 */
    public static ArrayList<Integer> getRandomWithoutRepe(int start, int end) {
        ArrayList<Integer> list = new ArrayList<>();
        // Each value in [start, end) appears exactly once; start >= end gives an empty list.
        for (int i = start; i < end; i++) list.add(i);
        Collections.shuffle(list, RANDOM);
        return list;
    }
}
