package f.a;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * indicate field or method return value should validate as a java regular expression
 *
 * <p>to use regular expressions, see
 *
 * @see e_2
 * @see Pattern
 */
@o(value = "RegEx")
@Documented
@Retention(RetentionPolicy.RUNTIME)
@f.a.v.e_2
public @interface m_2 {
    f.a.v.g_2 when() default f.a.v.g_2.ALWAYS;

    public static class a implements f.a.v.f_2<m_2> {
        @Override
        public f.a.v.g_2 a(final m_2 annotation, final Object value) {
            // A null or non-String value yields NEVER.
            if (!(value instanceof String)) {
                return f.a.v.g_2.NEVER;
            }

            try {
                // Compiling is the whole test; the resulting Pattern is discarded.
                Pattern.compile((String) value);
            } catch (final PatternSyntaxException e) {
                return f.a.v.g_2.NEVER;
            }

            return f.a.v.g_2.ALWAYS;
        }
    }
}
