/*
 * Chooses how Retrofit converts request and response bodies, using Gson throughout. Request bodies
 * always go to the Gson delegate. For a response, the first SkipAutoLog or JsonResponseConverter
 * annotation on the method may select a custom converter; if it yields none, the delegate is used.
 * A custom converter reads the whole body as text. It then either parses a BaseResponse with Gson
 * and keeps the raw text on it, or builds a JSONObject and hands it to the converter class named
 * in the annotation or to a JsonParser result type.
 */
package com.xiaomi.jr.http;

import com.google.gson.Gson;
import com.xiaomi.jr.http.response.BaseResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A {@link Converter.Factory converter} which uses Gson for JSON. Response bodies of methods
 * annotated with {@link SkipAutoLog} or {@link JsonResponseConverter} get their own converter;
 * everything else is handed to the Gson delegate.
 */
public class JsonConverterFactory extends Converter.Factory {

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static JsonConverterFactory create(Gson gson) {
        return new JsonConverterFactory(gson);
    }

    /**
     * Also used directly by the custom converters, so they parse with the same Gson settings as
     * the delegate.
     */
    private Gson gson;
    private GsonConverterFactory delegate;

    private JsonConverterFactory(Gson gson) {
        this.gson = gson;
        delegate = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Annotations never change request conversion.
        return delegate.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // Only the first matching annotation in array order is used; any later ones are ignored.
        Annotation annotation = null;
        if (annotations != null && annotations.length > 0) {
            for (Annotation ann : annotations) {
                if (ann instanceof SkipAutoLog || ann instanceof JsonResponseConverter) {
                    annotation = ann;
                    break;
                }
            }
        }
        // A null from converterForAnnotation falls through to the Gson delegate below.
        if (annotation != null) {
            Converter<ResponseBody, ?> converter = converterForAnnotation(type, annotation);
            if (converter != null) {
                return converter;
            }
        }
        return delegate.responseBodyConverter(type, annotations, retrofit);
    }

    /**
     * Returns null when no custom converter applies, which makes responseBodyConverter fall back
     * to Gson.
     */
    private Converter<ResponseBody, ?> converterForAnnotation(Type type, Annotation annotation) {
        final Class rawType;
        // For a parameterized type such as List<Foo> the raw class is List; wildcards, type
        // variables and generic arrays give null.
        if (type instanceof ParameterizedType) {
            rawType = (Class) ((ParameterizedType) type).getRawType();
        } else if (type instanceof Class) {
            rawType = (Class) type;
        } else {
            rawType = null;
        }
        if (rawType == null) {
            // type unknown
            return null;
        }
        // SkipAutoLog only matters for BaseResponse result types; for example, on a method
        // returning String it gives null and Gson handles the body.
        if (annotation instanceof SkipAutoLog && !BaseResponse.class.isAssignableFrom(rawType)) {
            return null;
        }
        // The returned converter reads the body once as a string, so the text can be both parsed
        // and kept.
        return body -> {
            try {
                final String content = body.string();
                // This check comes before the annotation branch, so a BaseResponse result ignores
                // any converter class named in JsonResponseConverter.
                if (BaseResponse.class.isAssignableFrom(rawType)) {
                    // The full type is passed, not rawType, so generic arguments are kept during
                    // parsing.
                    BaseResponse response = gson.fromJson(content, type);
                    // Gson can return null, so setMessage is only called on an actual result; the
                    // raw JSON text is stored on it.
                    if (response != null) {
                        response.setMessage(content);
                    }
                    return response;
                }
                if (annotation instanceof JsonResponseConverter) {
                    // A body that is not a JSON object, such as a top-level array, throws
                    // JSONException and ends in the null return below.
                    JSONObject jsonObject = new JSONObject(content);

                    JsonResponseConverter jsonConverterAnnotation
                            = (JsonResponseConverter) annotation;
                    Class<? extends Converter<JSONObject, ?>> converterClass
                            = jsonConverterAnnotation.converter();
                    // The default sentinel class means no converter was named; otherwise a new
                    // instance is created for each response through its no-arg constructor.
                    if (converterClass != JsonResponseConverter.NullJsonConverter.class) {
                        return converterClass.newInstance().convert(jsonObject);
                    }
                    // With no converter class, the result type must implement JsonParser, which is
                    // created empty and fills itself from the object.
                    if (JsonParser.class.isAssignableFrom(rawType)) {
                        JsonParser jsonParser
                                = (JsonParser) rawType.asSubclass(JsonParser.class).newInstance();
                        jsonParser.parse(jsonObject);
                        return rawType.cast(jsonParser);
                    }
                }
            } catch (IllegalAccessException | InstantiationException | JSONException e) {
                e.printStackTrace();
            }
            // Null is also returned when JsonResponseConverter targets a type that is neither
            // BaseResponse nor JsonParser and names no converter.
            return null;
        };
    }
}
