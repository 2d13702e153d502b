/*
 * Qualifier with only a when setting, which defaults to ALWAYS; no checker is declared, so
 * constants are not validated here.
 */
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@javax.annotation.meta.TypeQualifier
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyKey {
    javax.annotation.meta.When when() default javax.annotation.meta.When.ALWAYS;
}
