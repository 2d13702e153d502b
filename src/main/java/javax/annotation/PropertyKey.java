package f.a;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@f.a.v.c_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface l_2 {
    /**
     * Has only a when value and no nested checker class.
     */
    f.a.v.g_2 when() default f.a.v.g_2.ALWAYS;
}
