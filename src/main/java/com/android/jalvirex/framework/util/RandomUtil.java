package com.android.jalvirex.framework.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class RandomUtil {
    private static final Random RANDOM = new Random();

    /** 生成 length 位数字随机串 */
    public static String getRandom(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    /** [start, end) 内不重复的随机排列 */
    public static ArrayList<Integer> getRandomWithoutRepe(int start, int end) {
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = start; i < end; i++) list.add(i);
        Collections.shuffle(list, RANDOM);
        return list;
    }
}
