/*
 * Gson adapter that writes a Kotlin Duration as a plain JSON number of milliseconds and reads such
 * a number back as a Duration.
 */
package pellevan.saykit.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class DurationJsonAdapter implements JsonDeserializer, JsonSerializer {
    @Override
    public final Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // getAsJsonPrimitive throws for objects or arrays, so the element must be a bare number;
        // 1500 is read as 1500 milliseconds.
        return Durations.box(DurationKt.toDuration(jsonElement.getAsJsonPrimitive().getAsLong(), DurationUnit.MILLISECONDS));
    }

    @Override
    public final JsonElement serialize(Object obj, Type type, JsonSerializationContext jsonSerializationContext) {
        return new JsonPrimitive(Durations.inWholeMilliseconds(Durations.unbox((Duration) obj)));
    }
}
