package router.entry.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an EntryProvider with the entry id it serves; the bundle's ModuleExtension registers it
 * under that id.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface EntryConfig {
    String id();

    boolean isExported() default true;

    boolean needReturnResult() default false;
}
