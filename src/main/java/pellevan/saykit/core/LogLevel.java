/*
 * Three log levels, each carrying an integer from 0 for System up to 2 for Debug, listed in
 * ENTRIES in declaration order.
 */
package pellevan.saykit.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LogLevel {
    System(0),

    Verbose(1),

    Debug(2);

    public static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(new LogLevel[]{System, Verbose, Debug});
    public final int level;

    LogLevel(int level) {
        this.level = level;
    }
}
