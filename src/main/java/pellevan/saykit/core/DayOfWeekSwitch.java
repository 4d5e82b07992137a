/*
 * Builds, once at class load, a table that maps each DayOfWeek ordinal to a case number from 1
 * (Sunday) to 7 (Saturday), read as DAY_OF_WEEK_CASES[day.ordinal()]; MONDAY gives 2.
 */
package pellevan.saykit.core;

import java.time.DayOfWeek;

public abstract class DayOfWeekSwitch {
    public static final int[] DAY_OF_WEEK_CASES;

    static {
        int[] map = new int[DayOfWeek.values().length];
        // Each assignment is guarded on its own, so a constant missing at run time leaves its slot
        // at 0 instead of failing class initialization.
        try {
            map[DayOfWeek.SUNDAY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[DayOfWeek.MONDAY.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[DayOfWeek.TUESDAY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[DayOfWeek.WEDNESDAY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[DayOfWeek.THURSDAY.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[DayOfWeek.FRIDAY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[DayOfWeek.SATURDAY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        DAY_OF_WEEK_CASES = map;
    }
}
