package f.a;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** indicate field or parameter should not null */
@f.a.v.c_2
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface g_2 {
    f.a.v.g_2 when() default f.a.v.g_2.ALWAYS;

    public static class a implements f.a.v.f_2<g_2> {
        @Override
        public f.a.v.g_2 a(final g_2 annotation, final Object value) {
            // Only null yields NEVER. The annotation's when value is not consulted here.
            if (value == null) {
                return f.a.v.g_2.NEVER;
            }

            return f.a.v.g_2.ALWAYS;
        }
    }
}
