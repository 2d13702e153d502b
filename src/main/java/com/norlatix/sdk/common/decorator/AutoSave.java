/*
 * Declares a field- or type-level marker annotation that is kept at runtime so it can be found by
 * reflection; it carries no values.
 */
package com.norlatix.sdk.common.decorator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface AutoSave {

    @Target({ElementType.FIELD, ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    @interface AutoSavable {
    }
}
