/*
 * Converts a string into a boxed Integer, Long, Float or Double, or returns it unchanged for
 * String.
 */
package com.xiaomi.jr.hybrid;

public class ParamConverter {

    /**
     * 把String类型的Value转换成指定类型的value
     * @param value String类型的value
     * @param paramCls 指定param类型
     * @return 指定类型的value实例
     * @throws Exception 转换异常
     */
    public static Object parseValue(String value, Class<?> paramCls) throws Exception {
        // Any other class, including primitives such as int.class, gives null.
        Object param = null;
        if (paramCls == Integer.class) {
            // Bad text throws NumberFormatException; for example "12.5" fails for Integer.
            param = Integer.parseInt(value);
        } else if (paramCls == Long.class) {
            param = Long.parseLong(value);
        } else if (paramCls == Float.class) {
            param = Float.parseFloat(value);
        } else if (paramCls == Double.class) {
            param = Double.parseDouble(value);
        } else if (paramCls == String.class) {
            param = value;
        }
        return param;
    }
}
