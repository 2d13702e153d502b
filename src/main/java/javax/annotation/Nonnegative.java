package f.a;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * indicate the annotation value should above zero or be zero
 *
 * <p>example @f_2
 */
@f.a.v.c_2(applicableTo = Number.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface f_2 {
    f.a.v.g_2 when() default f.a.v.g_2.ALWAYS;

    public static class a implements f.a.v.f_2<f_2> {
        @Override
        public f.a.v.g_2 a(final f_2 annotation, final Object value) {
            // A null or non-Number value yields NEVER.
            if (!(value instanceof Number)) {
                return f.a.v.g_2.NEVER;
            }

            //noinspection ConstantConditions
            final Number number = (Number) value;

            // Long, Double and Float are compared at their own width. Every other Number goes
            // through intValue(). Zero passes; only values below zero fail.
            boolean invalid = (number instanceof Long) ? number.longValue() < 0 :
                (number instanceof Double) ? number.doubleValue() < 0 :
                    (number instanceof Float) ? number.floatValue() < 0 :
                        number.intValue() < 0;

            return invalid ? f.a.v.g_2.NEVER : f.a.v.g_2.ALWAYS;
        }
    }
}
