/*
 * Declares a String type qualifier that carries a regular expression and its flags, with a checker
 * that tests constant values against it.
 */
package javax.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.regex.Pattern;

/**
 * indicate the string annotation value should match specifyed regex
 *
 * <p>example @MatchesPattern(value = "(www|http|https)://[a-z_0-9]+\\.[a-z_\\.]+", flags =
 * Pattern.CASE_INSENSITIVE)
 */
@javax.annotation.meta.TypeQualifier(applicableTo = String.class)
@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface MatchesPattern {
    @RegEx
    String value();

    int flags() default 0;

    public static class Checker implements javax.annotation.meta.TypeQualifierValidator<MatchesPattern> {
        @Override
        public javax.annotation.meta.When forConstantValue(final MatchesPattern annotation, final Object value) {
            // The pattern is compiled anew for each check, and matches() needs the whole string to
            // match, so with value "a+" the constant "aaa" gives ALWAYS but "aab" gives NEVER.
            final Pattern p = Pattern.compile(annotation.value(), annotation.flags());
            // A constant that is not a String fails this cast with ClassCastException instead of
            // yielding NEVER.
            final String data = (String) value;
            return p.matcher(data).matches() ? javax.annotation.meta.When.ALWAYS : javax.annotation.meta.When.NEVER;
        }
    }
}
