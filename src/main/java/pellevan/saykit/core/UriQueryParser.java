/*
 * Turns the query parameters of a URI into a map from name to value that keeps insertion order.
 */
package pellevan.saykit.core;

import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public abstract class UriQueryParser {
    public static final LinkedHashMap parseQuery(Uri uri) {
        Set queryParameterNames = uri.getQueryParameterNames();
        LinkedHashMap linkedHashMap = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(queryParameterNames, 10)), 16));
        Iterator it = queryParameterNames.iterator();
        while (it.hasNext()) {
            Object name = it.next();
            // getQueryParameter returns only the first value for a repeated name, so a=1&a=2 maps
            // a to 1.
            String queryParameter = uri.getQueryParameter((String) name);
            // A null result is replaced with an empty string, so the map never holds null values.
            if (queryParameter == null) {
                queryParameter = "";
            }
            linkedHashMap.put(name, queryParameter);
        }
        return linkedHashMap;
    }
}
