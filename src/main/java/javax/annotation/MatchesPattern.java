package f.a;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

/**
 * indicate the string annotation value should match specifyed regex
 *
 * <p>example @e_2(value = "(www|http|https)://[a-z_0-9]+\\.[a-z_\\.]+", flags =
 * Pattern.CASE_INSENSITIVE)
 */
@f.a.v.c_2(applicableTo = String.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface e_2 {
    /**
     * The pattern text must itself compile as a regular expression.
     */
    @m_2
    String value();

    int flags() default 0;

    public static class a implements f.a.v.f_2<e_2> {
        @Override
        public f.a.v.g_2 a(final e_2 annotation, final Object value) {
            // The pattern is compiled again on every check.
            final Pattern p = Pattern.compile(annotation.value(), annotation.flags());
            final String data = (String) value;
            return p.matcher(data).matches() ? f.a.v.g_2.ALWAYS : f.a.v.g_2.NEVER;
        }
    }
}
