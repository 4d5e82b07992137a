/*
 * Converts between ProductType values and their integer codes, with null on either side mapping to
 * null.
 */
package pellevan.saykit.core;

import java.util.Iterator;

public final class ProductTypeConverter {
    public static final ProductType findByCode(Integer code) {
        Iterator iter = ProductType.ENTRIES.iterator();
        // Linear search over ENTRIES that returns the first entry whose code equals the given
        // code. A null code skips every entry, and the search then ends with null, as it does when
        // no code matches.
        while (true) {
            Object elem = null;
            if (iter.hasNext()) {
                Object it = iter.next();
                int value = ((ProductType) it).code;
                if (code == null || value != code.intValue()) continue;
                elem = it;
            }

            return (ProductType) elem;
        }
    }

    public static final Integer toCode(ProductType type) {
        if (type != null) return type.code;
        return null;
    }
}
