package pellevan.saykit.core;

import java.util.Iterator;

/**
 * Linear search over ErrorCode.allEntries that returns the first entry whose code matches, or null
 * when none does.
 */
public final class ErrorCodeLookup {
    public static ErrorCode findByCode(int code) {
        Iterator iterator = ErrorCode.allEntries.iterator();
        while (iterator.hasNext()) {
            ErrorCode errorCode = (ErrorCode) iterator.next();
            if (errorCode.code != code) continue;
            return errorCode;
        }
        return null;
    }
}
