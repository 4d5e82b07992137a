/*
 * Turns a sequence of JSON elements, strings, numbers and booleans into a Gson JsonArray, keeping
 * element order.
 */
package pellevan.saykit.core;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Iterator;

import kotlin.jvm.internal.Reflection;
import kotlin.sequences.Sequence;

public abstract class SequenceJsonConverter {
    public static final JsonArray toJsonArray(Sequence<?> sequence) {
        JsonArray result = new JsonArray();
        Iterator iterator = sequence.iterator();
        // The sequence is iterated once, so a lazy sequence does its work here.
        while (iterator.hasNext()) {
            Object value = iterator.next();
            JsonElement jsonElement;
            // Elements that are already a JsonElement are added as they are, without wrapping.
            if (value instanceof JsonElement) {
                jsonElement = (JsonElement) value;
            } else if (value instanceof String) {
                jsonElement = new JsonPrimitive((String) value);
            } else if (value instanceof Number) {
                jsonElement = new JsonPrimitive((Number) value);
            } else {
                if (!(value instanceof Boolean)) {
                    // Any other type, null included, throws; null gives the message "Unsupported
                    // type: null", and a Character also fails because it is not a String.
                    throw new IllegalArgumentException("Unsupported type: " + (value != null ? Reflection.getOrCreateKotlinClass(value.getClass()).getSimpleName() : null));
                }

                jsonElement = new JsonPrimitive((Boolean) value);
            }

            result.add(jsonElement);
        }

        return result;
    }
}
