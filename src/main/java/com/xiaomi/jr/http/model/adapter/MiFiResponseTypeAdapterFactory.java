package com.xiaomi.jr.http.model.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the app's API responses ("code", "error", "success", "value"). A response without
 * "success" succeeded when its code is 0.
 */
public class MiFiResponseTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The adapter this factory would otherwise shadow, so binding still ends in the normal
        // adapter for T.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                // Read as a tree first so "success" can be added before the delegate binds it.
                JsonElement element = elements.read(in);
                if (element != null && element.isJsonObject()) {
                    JsonObject object = element.getAsJsonObject();
                    // An explicit "success" is kept as it is. A code of 0 gives true and any other
                    // code gives false.
                    if (!object.has("success") && object.has("code")) {
                        object.addProperty("success", object.get("code").getAsInt() == 0);
                    }
                }
                return delegate.fromJsonTree(element);
            }
        };
    }
}
