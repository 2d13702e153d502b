/*
 * Number type qualifier for values at or above zero, whose checker classifies constant values.
 */
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * indicate the annotation value should above zero or be zero
 *
 * <p>example @Nonnegative
 */
@javax.annotation.meta.TypeQualifier(applicableTo = Number.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nonnegative {
    javax.annotation.meta.When when() default javax.annotation.meta.When.ALWAYS;

    public static class Checker implements javax.annotation.meta.TypeQualifierValidator<Nonnegative> {
        @Override
        public javax.annotation.meta.When forConstantValue(final Nonnegative annotation, final Object value) {
            // Anything that is not a Number, null included, is rejected.
            if (!(value instanceof Number)) {
                return javax.annotation.meta.When.NEVER;
            }

            //noinspection ConstantConditions
            final Number number = (Number) value;

            // Long, Double and Float are compared in their own type, and every other Number goes
            // through intValue(), so Integer -3 gives NEVER and Integer 0 gives ALWAYS.
            boolean invalid = (number instanceof Long) ? number.longValue() < 0 :
                (number instanceof Double) ? number.doubleValue() < 0 :
                    (number instanceof Float) ? number.floatValue() < 0 :
                        number.intValue() < 0;

            return invalid ? javax.annotation.meta.When.NEVER : javax.annotation.meta.When.ALWAYS;
        }
    }
}
