package pellevan.saykit.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import java.lang.reflect.Type;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

/** Reads a Timeout (LiveUpdatesData's timer) from a number of seconds. */
public final class TimeoutJsonAdapter implements JsonDeserializer<Timeout> {
    @Override
    public Timeout deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        return new Timeout(DurationKt.toDuration(json.getAsLong(), DurationUnit.SECONDS));
    }
}
