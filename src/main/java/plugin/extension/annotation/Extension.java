package plugin.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class that the bundle offers under an id, as an entry or as an implementation of an
 * extension point (for example the wallet's fingerprint or bank-info provider).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Extension {
    /**
     * CLASS retention keeps this in class files, but reflection at run time cannot see it.
     */
    String id();

    String extensionPoint() default "";
}
