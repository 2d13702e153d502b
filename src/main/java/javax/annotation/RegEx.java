/*
 * Nickname qualifier built on @Syntax("RegEx") for strings that must compile as Java regular
 * expressions; MatchesPattern applies it to its value element.
 */
package javax.annotation;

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
 * @see MatchesPattern
 * @see Pattern
 */
@Syntax(value = "RegEx")
@Documented
@Retention(RetentionPolicy.RUNTIME)
@javax.annotation.meta.TypeQualifierNickname
public @interface RegEx {
    javax.annotation.meta.When when() default javax.annotation.meta.When.ALWAYS;

    public static class Checker implements javax.annotation.meta.TypeQualifierValidator<RegEx> {
        @Override
        public javax.annotation.meta.When forConstantValue(final RegEx annotation, final Object value) {
            // Non-strings, null included, give NEVER.
            if (!(value instanceof String)) {
                return javax.annotation.meta.When.NEVER;
            }

            // Compiles only to test the syntax and keeps no pattern; "[a-z" throws
            // PatternSyntaxException and gives NEVER, while "[a-z]+" gives ALWAYS.
            try {
                Pattern.compile((String) value);
            } catch (final PatternSyntaxException e) {
                return javax.annotation.meta.When.NEVER;
            }

            return javax.annotation.meta.When.ALWAYS;
        }
    }
}
