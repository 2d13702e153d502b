package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * other version to indicate field or parameter could be null
 *
 * <p>Don't use with methods and parameters believed can never be {@code null}.
 */
@Nonnull(when = javax.annotation.meta.When.MAYBE)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@javax.annotation.meta.TypeQualifierNickname
public @interface CheckForNull {
}
