package pellevan.saykit.core;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;

import kotlin.NoWhenBranchMatchedException;

/**
 * Each with* method moves forward to the nearest moment at or after the given one that has the
 * requested field value. If the target has already passed, the next larger unit rolls forward.
 */
public abstract class DateTimeUtils {
    /**
     * Numbering runs from 1 = Sunday to 7 = Saturday, which is the inverse of toWeekdayNumber.
     * Null maps to null, and any other value outside 1..7 throws.
     */
    public static final DayOfWeek toDayOfWeek(Integer number) {
        if (number == null) {
            return null;
        }
        if (number.intValue() == 1) {
            return DayOfWeek.SUNDAY;
        }
        if (number.intValue() == 2) {
            return DayOfWeek.MONDAY;
        }
        if (number.intValue() == 3) {
            return DayOfWeek.TUESDAY;
        }
        if (number.intValue() == 4) {
            return DayOfWeek.WEDNESDAY;
        }
        if (number.intValue() == 5) {
            return DayOfWeek.THURSDAY;
        }
        if (number.intValue() == 6) {
            return DayOfWeek.FRIDAY;
        }
        if (number.intValue() == 7) {
            return DayOfWeek.SATURDAY;
        }
        throw new IllegalArgumentException("Invalid weekday: " + number);
    }

    /**
     * A matching hour returns the input unchanged, keeping its minutes and seconds. Otherwise the
     * result is hour:00:00. Example: 15:30 with hour = 9 gives 09:00 the next day; with hour = 18 it gives
     * 18:00 the same day.
     */
    public static final LocalDateTime withHour(LocalDateTime localDateTime, int hour) {
        if (hour < 0 || hour >= 24) {
            throw new IllegalArgumentException("Invalid hour: " + hour);
        }
        if (localDateTime.getHour() == hour) {
            return localDateTime;
        }
        if (localDateTime.getHour() > hour) {
            return localDateTime.with(LocalTime.of(hour, 0, 0)).plusDays(1L);
        }
        return localDateTime.with(LocalTime.of(hour, 0, 0));
    }

    /**
     * Same rule one level down, rolling the hour. Example: 10:45 with minute = 5 gives 11:05:00.
     */
    public static final LocalDateTime withMinute(LocalDateTime localDateTime, int minute) {
        if (minute < 0 || minute >= 60) {
            throw new IllegalArgumentException("Invalid minute: " + minute);
        }
        if (localDateTime.getMinute() == minute) {
            return localDateTime;
        }
        if (localDateTime.getMinute() > minute) {
            return localDateTime.with(LocalTime.of(localDateTime.getHour(), minute, 0)).plusHours(1L);
        }
        return localDateTime.with(LocalTime.of(localDateTime.getHour(), minute, 0));
    }

    /**
     * The result is midnight on the first of the given month. A month earlier than the current one falls
     * in the next year: in November, month = 3 gives the first of March of the following year.
     */
    public static final LocalDateTime withMonth(LocalDateTime localDateTime, int month) {
        if (1 > month || month >= 13) {
            throw new IllegalArgumentException("Invalid month: " + month);
        }
        if (month == localDateTime.getMonthValue()) {
            return localDateTime;
        }
        return LocalDateTime.of(month > localDateTime.getMonthValue() ? localDateTime.getYear() : localDateTime.getYear() + 1, month, 1, 0, 0);
    }

    /**
     * Same rule as withMinute, rolling the minute. Example: 10:20:50 with second = 10 gives 10:21:10.
     */
    public static final LocalDateTime withSecond(LocalDateTime localDateTime, int second) {
        if (second < 0 || second >= 60) {
            throw new IllegalArgumentException("Invalid second: " + second);
        }
        if (localDateTime.getSecond() == second) {
            return localDateTime;
        }
        if (localDateTime.getSecond() > second) {
            return localDateTime.with(LocalTime.of(localDateTime.getHour(), localDateTime.getMinute(), second)).plusMinutes(1L);
        }
        return localDateTime.with(LocalTime.of(localDateTime.getHour(), localDateTime.getMinute(), second));
    }

    /**
     * A null argument throws NullPointerException from the switch.
     */
    public static final int toWeekdayNumber(DayOfWeek dayOfWeek) {
        switch (dayOfWeek) {
            case SUNDAY: {
                return 1;
            }
            case MONDAY: {
                return 2;
            }
            case TUESDAY: {
                return 3;
            }
            case WEDNESDAY: {
                return 4;
            }
            case THURSDAY: {
                return 5;
            }
            case FRIDAY: {
                return 6;
            }
            case SATURDAY: {
                return 7;
            }
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Years below 1 are rejected. The result is midnight on January 1.
     */
    public static final LocalDateTime startOfYear(int year) {
        if (year <= 0) {
            throw new IllegalArgumentException("Invalid year: " + year);
        }
        LocalDateTime of = LocalDateTime.of(year, 1, 1, 0, 0);
        return of;
    }

    /**
     * The result is midnight on the given day. It is in this month if that day is still ahead and exists,
     * otherwise in the first later month that has it. Example: the 31st asked on April 10 gives
     * May 31.
     */
    public static final LocalDateTime withDayOfMonth(LocalDateTime localDateTime, int day) {
        if (1 > day || day >= 32) {
            throw new IllegalArgumentException("Invalid day: " + day);
        }
        if (day == localDateTime.getDayOfMonth()) {
            return localDateTime;
        }
        // This handles both a day that has already passed this month and a month too short for it.
        if (day < localDateTime.getDayOfMonth() || day > YearMonth.of(localDateTime.getYear(), localDateTime.getMonth()).lengthOfMonth()) {
            // Advance to the next month that actually has this day.
            LocalDate localDate = localDateTime.toLocalDate();
            // Since day is at most 31, a month long enough turns up within two steps, so the loop
            // always ends.
            while (true) {
                localDate = localDate.plusMonths(1L);
                if (day > YearMonth.of(localDate.getYear(), localDate.getMonth()).lengthOfMonth()) continue;
                break;
            }
            return LocalDateTime.of(localDate.getYear(), localDate.getMonthValue(), day, 0, 0);
        }
        return LocalDateTime.of(localDateTime.getYear(), localDateTime.getMonthValue(), day, 0, 0);
    }

    public static final LocalDateTime withDayOfWeek(LocalDateTime localDateTime, DayOfWeek dayOfWeek) {
        if (localDateTime.getDayOfWeek() == dayOfWeek) {
            return localDateTime;
        }
        // The same weekday is handled above, so nextOrSame always moves forward here. The time is
        // reset to midnight.
        return localDateTime.toLocalDate().with(TemporalAdjusters.nextOrSame(dayOfWeek)).atStartOfDay();
    }
}
