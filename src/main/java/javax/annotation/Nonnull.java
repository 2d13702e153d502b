/*
 * Marks values that must not be null, with ALWAYS as the default. The checker returns NEVER for a
 * null constant and ALWAYS otherwise, whatever the annotation's when value is. CheckForNull reuses
 * this qualifier with When.MAYBE.
 */
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** indicate field or parameter should not null */
@javax.annotation.meta.TypeQualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface Nonnull {
    javax.annotation.meta.When when() default javax.annotation.meta.When.ALWAYS;

    public static class Checker implements javax.annotation.meta.TypeQualifierValidator<Nonnull> {
        @Override
        public javax.annotation.meta.When forConstantValue(final Nonnull annotation, final Object value) {
            if (value == null) {
                return javax.annotation.meta.When.NEVER;
            }

            return javax.annotation.meta.When.ALWAYS;
        }
    }
}
