/*
 * Mutable holder pairing a name with a map from strings to byte arrays.
 */
package com.megvii.livenessdetection.e;

import java.util.HashMap;
import java.util.Map;

public class ResultBundle {
    public Map<String, byte[]> data=new HashMap<>();
    public String name;
}
