/*
 * Method annotation, read at runtime by JsonConverterFactory, that names a converter from the
 * parsed JSON object to the method's result type.
 */
package com.xiaomi.jr.http;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nullable;

import org.json.JSONObject;

import retrofit2.Converter;

/**
 * Support different response schema.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonResponseConverter {
    // Must have a no-arg constructor that newInstance can call; NullJsonConverter means none was
    // named.
    Class<? extends Converter<JSONObject, ?>> converter() default NullJsonConverter.class;

    // Compared by identity as a sentinel.
    class NullJsonConverter implements Converter<JSONObject, Void> {
        @Override
        public @Nullable Void convert(JSONObject value) throws IOException {
            return null;
        }
    }
}
