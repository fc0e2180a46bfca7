/*
 * Keeps a single instance, made on the first call to store(), whose configured Gson backs toJson
 * and fromJson. The two adapters read values back through the string constructors of FNDate and
 * FNTimestamp. Text outside their server formats therefore ends the read with an
 * IllegalArgumentException.
 */
package com.android.foundation;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * The app's one Gson: it skips @FNTransient fields and writes FNDate and FNTimestamp in the
 * server's formats.
 */
public class FNGson {

    private static FNGson store;
    private final Gson gson;

    private FNGson() {
        gson = new GsonBuilder()
                .setExclusionStrategies(new ExclusionStrategy() {
                    @Override
                    public boolean shouldSkipField(FieldAttributes field) {
                        // Applies to reading as well as writing, so a marked field keeps whatever
                        // the object's construction gave it.
                        return field.getAnnotation(FNTransient.class) != null;
                    }

                    @Override
                    public boolean shouldSkipClass(Class<?> aClass) {
                        // No type is skipped as a whole.
                        return false;
                    }
                })
                .registerTypeAdapter(FNDate.class, new TypeAdapter<FNDate>() {
                    @Override
                    public void write(JsonWriter out, FNDate value) throws IOException {
                        // A null date is written as JSON null.
                        out.value(value == null ? null : value.toServerFormat());
                    }

                    @Override
                    public FNDate read(JsonReader in) throws IOException {
                        // A JSON null must be consumed with nextNull to move the reader on; it
                        // maps to a null FNDate.
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            return null;
                        }
                        return new FNDate(in.nextString());
                    }
                })
                .registerTypeAdapter(FNTimestamp.class, new TypeAdapter<FNTimestamp>() {
                    @Override
                    public void write(JsonWriter out, FNTimestamp value) throws IOException {
                        out.value(value == null ? null : value.toServerFormat());
                    }

                    @Override
                    public FNTimestamp read(JsonReader in) throws IOException {
                        if (in.peek() == JsonToken.NULL) {
                            in.nextNull();
                            return null;
                        }
                        // Parses yyyy-MM-dd HH:mm:ss in the app's zone, as FNTimestamp(String)
                        // does.
                        return new FNTimestamp(in.nextString());
                    }
                })
                .create();
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance.
     */
    public static synchronized FNGson store() {
        if (store == null) {
            store = new FNGson();
        }
        return store;
    }

    public Gson gson() {
        return gson;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Reads a JSON string, a parsed JSON tree, or plain maps and lists as the given type.
     */
    public <T> T fromJson(Type type, Object json) {
        // Null input, such as a preference that was never stored, gives null without calling Gson.
        if (json == null) {
            return null;
        }
        if (json instanceof String) {
            return gson.fromJson((String) json, type);
        }
        // A map or list, for example one Gson produced for an untyped value, is turned into a tree
        // and then read as the target type.
        JsonElement tree = json instanceof JsonElement ? (JsonElement) json : gson.toJsonTree(json);
        return gson.fromJson(tree, type);
    }

    public <T> T fromJson(Class<T> aClass, Object json) {
        // The cast to Type selects the general overload; without it, this call would resolve to
        // itself.
        return fromJson((Type) aClass, json);
    }
}
