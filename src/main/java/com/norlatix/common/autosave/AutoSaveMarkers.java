package com.norlatix.common.autosave;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lookups use exact annotation identity, so only fields carrying this annotation are saved.
 */
public interface AutoSaveMarkers {

    /**
     * Marks fields that are saved and restored automatically.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD, ElementType.TYPE})
    @interface AutoSave {}

}
