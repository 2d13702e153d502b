package f.a;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * other version to indicate field or parameter could be null
 *
 * <p>Don't use with methods and parameters believed can never be {@code null}.
 */
@g_2(when = f.a.v.g_2.MAYBE)
@Documented
@Retention(RetentionPolicy.RUNTIME)
@f.a.v.e_2
public @interface a {
}
