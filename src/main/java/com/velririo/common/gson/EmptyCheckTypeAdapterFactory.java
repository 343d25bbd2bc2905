/*
 * Gson factory for BaseModel subtypes that reads an empty JSON object {} as null rather than a
 * model with default fields. The delegate adapter skips this factory, so there is no recursion,
 * and nullSafe makes a JSON null read and write as null.
 */
package com.velririo.common.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.velririo.clickmoney.socket.model.BaseModel;

import java.io.IOException;

public class EmptyCheckTypeAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Returning null tells Gson that this factory does not handle the type, so other adapters
        // are tried.
        if (!BaseModel.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return new EmptyCheckTypeAdapter<>(gson.getDelegateAdapter(this, type), gson.getAdapter(JsonElement.class)).nullSafe();
    }

    public static class EmptyCheckTypeAdapter<T> extends TypeAdapter<T> {

        private final TypeAdapter<T> delegate;
        private final TypeAdapter<JsonElement> elementAdapter;

        public EmptyCheckTypeAdapter(TypeAdapter<T> delegate, TypeAdapter<JsonElement> elementAdapter) {
            this.delegate = delegate;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            delegate.write(out, value);
        }

        @Override
        public T read(JsonReader in) throws IOException {
            // The value is read into a tree first so that it can be checked for emptiness; input
            // that is not a JSON object makes getAsJsonObject throw IllegalStateException.
            JsonObject tree = elementAdapter.read(in).getAsJsonObject();
            if (tree.entrySet().isEmpty()) {
                return null;
            }
            return delegate.fromJsonTree(tree);
        }
    }

}
