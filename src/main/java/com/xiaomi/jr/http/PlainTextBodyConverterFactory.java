/*
 * Registered with Retrofit through create(); it wraps the value of each String parameter carrying
 * a Part annotation in a text/plain RequestBody and declines every other parameter, so later
 * factories can handle it.
 */
package com.xiaomi.jr.http;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.http.Part;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Retrofit converter that sends String parameters carrying the Part annotation as text/plain bodies.
 */
public class PlainTextBodyConverterFactory extends Converter.Factory {
    private static final MediaType TEXT_PLAIN = MediaType.parse("text/plain");

    public static PlainTextBodyConverterFactory create() {
        return new PlainTextBodyConverterFactory();
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Returning null for other types or annotations tells Retrofit to ask the next registered
        // converter factory.
        if (String.class.equals(type) && parameterAnnotations != null) {
            int len = parameterAnnotations.length;
            if (len > 0) {
                for (Annotation annotation : parameterAnnotations) {
                    if (annotation instanceof Part) {
                        // Each call builds a fresh body from the string's value.
                        return (String body) -> RequestBody.create(TEXT_PLAIN, body);
                    }
                }
            }
        }

        return null;
    }
}
