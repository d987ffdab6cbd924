package com.ixrotix.providers.calendar;

import android.pim.EventRecurrence;
import android.text.format.Time;

/**
 * Caches, for one recurrence rule, a bitmask of the days in one month on which it occurs, so
 * repeated day tests in the same month skip the rule walk. The scratch Time and the cache are
 * mutable state shared by every call on an instance.
 */
public class RecurrenceDayMask {
    // scratch time object used for recurrence date calculations
    private Time scratchTime = new Time("UTC");

    // Cached recurrence year and month
    private int cachedYear;

    private int cachedMonth;

    // Cached recurrence bitmask. Like Time.monthDay a bit is set if a
    // recurrence occurs on that day. Bit 0 is unused, Bit i set if this
    // recurrence occurs on day i.
    private int dayMask;

    private EventRecurrence rule;

    public RecurrenceDayMask(boolean isUtc) {

    }

    void setRecurrence(EventRecurrence rule) {
        // Force it to recompute the recurrence data
        cachedYear = 0;
        // No month is -1, so the next containsDay always recomputes even if the year matches. The
        // cache key is only year and month, so a new rule must clear it here.
        cachedMonth = -1;
        // Must be set before containsDay; computeDayMask reads the rule's fields directly.
        this.rule = rule;
    }

    /**
     * Returns true if the recurrence occurs on the given day of the month of
     * jdMonthDay. A monthDay outside 1..28 is first normalized, so it may
     * move into another month or year.
     *
     * @param jdMonthDay supplies the year and month
     * @param monthDay the day of the month to test
     * @return true if the recurrence occurs on the specified day.
     */
    boolean containsDay(Time jdMonthDay, int monthDay) {
        int year = jdMonthDay.year;
        int month = jdMonthDay.month;
        Time jdTime = null;

        // Days 1 through 28 exist in every month, so only other values can spill into another
        // month or year.
        if (monthDay < 1 || monthDay > 28) {
            // Convert to a true year, month, monthDay
            jdTime = scratchTime;
            jdTime.set(monthDay, month, year);
            TimeNormalizer.normalize(jdTime);

            // This value of monthDay is either negative or greater than 28,
            // so it could overflow the month or year. Normalizing the time
            // gives the actual year, month and day it falls on.
            year = jdTime.year;
            month = jdTime.month;
            monthDay = jdTime.monthDay;
        }

        // Re-compute the dayMask if needed
        if (year != cachedYear || month != cachedMonth) {
            // The mask still needs a normalized Time, because computeDayMask reads its weekDay and
            // month length.
            if (jdTime == null) {
                jdTime = scratchTime;
                jdTime.set(monthDay, month, year);
                TimeNormalizer.normalize(jdTime);
            }

            // Set the cached data
            cachedYear = year;
            cachedMonth = month;
            dayMask = computeDayMask(jdTime, rule);
        }

        // Test to see if the dayMask contains the monthday
        return (dayMask & (1 << monthDay)) != 0;
    }

    /**
     * Returns a bitmask of the days in the month that the recurrence occurs
     * on. The day numbers are one based (the first day of the month is 1).
     * Bit 0 is not used. Bit 1 represents the first day of the month. Etc.
     *
     * @param monthDay is a day in the month; its monthDay and weekDay are used
     *  to find the weekday of the first day of the month
     * @param rule is the recurrence rule
     * @return the bit set day mask. If the recurrence does not occur for the
     *   given month then no bits are set in the mask.
     */
    private static int computeDayMask(Time monthDay, EventRecurrence rule) {
        // Compute the ending day of the month
        final int monthLen = monthDay.getActualMaximum(Time.MONTH_DAY);

        int dayMaskResult = 0;

        final int count = rule.bydayCount;
        if (count > 0) {
            // "dayStart" is the day of the week on which the first day of
            // the month falls, plus one.
            int dayStart = monthDay.monthDay;
            // Reduces monthDay to the date in the first week with the same weekday; 17 becomes 3.
            while (dayStart >= 8) {
                dayStart -= 7;
            }
            int weekDay = monthDay.weekDay;
            // Gives the weekday of the 1st as 1..7. If the 17th is a Wednesday (weekDay 3), this
            // is 3-3+1 = 1 for a Monday 1st; a Sunday 1st gives 7.
            dayStart = weekDay >= dayStart ? weekDay - dayStart + 1 : weekDay - dayStart + 8;

            final int[] byday = rule.byday;
            final int[] bydayNum = rule.bydayNum;
            for (int i = 0; i < count; i++) {
                int position = bydayNum[i];
                int dayOfWeek = EventRecurrence.day2TimeDay(byday[i]);

                // Adjust the day of week to the first day of the month with
                // that day of week
                dayOfWeek = dayOfWeek - dayStart + 1;
                // Now the first date, 1..7, with that weekday. With a Monday 1st (dayStart 1),
                // Sunday (0) gives 0, which becomes 7.
                if (dayOfWeek <= 0) dayOfWeek += 7;

                if (position == 0) {
                    // Position zero means every day on that day-of-week
                    for (int day = dayOfWeek; day <= monthLen; day += 7) {
                        dayMaskResult |= (1 << day);
                    }
                }
                else if (position > 0) {
                    // Offset positive positions
                    position--;
                    // The nth occurrence is 7*(n-1) days after the first; a 5th occurrence past
                    // monthLen sets no bit.
                    dayOfWeek += (position * 7);
                    if (dayOfWeek <= monthLen) {
                        dayMaskResult |= (1 << dayOfWeek);
                    }
                }
                else {
                    // Offset negative positions from the end of the
                    // month (position is negative)

                    // Step past the end of the month on this day of the week
                    int day = dayOfWeek;
                    // Moves to the first same-weekday date after the month. With monthLen 30 and
                    // first date 2, day reaches 37, so -1 gives 30 and -5 gives 2. A -6 gives -5
                    // and is dropped by the check below.
                    while (day <= monthLen) {
                        day += 7;
                    }
                    // day is now in the week after the last day, so
                    // adjust the position
                    dayOfWeek = day + (position * 7);
                    if (dayOfWeek >= 1) {
                        dayMaskResult |= (1 << dayOfWeek);
                    }
                }
            }
        }

        // Add the bymonthday values to the mask
        if (rule.freq > EventRecurrence.WEEKLY) {
            final int mdayCount = rule.bymonthdayCount;
            if (mdayCount != 0) {
                final int[] bymonthday = rule.bymonthday;

                // No byday values: add the bymonthday days directly
                if (rule.bydayCount == 0) {
                    for (int i = 0; i < mdayCount; i++) {
                        int bymonthdayVal = bymonthday[i];
                        if (bymonthdayVal >= 0) {
                            dayMaskResult |= (1 << bymonthdayVal);
                        }
                        else {
                            // Convert the negative bymonthday to a (positive)
                            // day of the month
                            int monthdayPos = bymonthdayVal + monthLen + 1;
                            if ((monthdayPos >= 1) && (monthdayPos <= monthLen)) {
                                dayMaskResult |= (1 << monthdayPos);
                            }
                        }
                    }
                }

                // The bymonthdays intersect with the bydays already added to
                // dayMaskResult above. Subtract out the ones that don't
                // intersect.
                else {
                    // With bydays present, bymonthday only filters: a byday date stays only if it
                    // is listed literally.
                    for (int day = 1; day <= monthLen; day++) {
                        if ((dayMaskResult & (1 << day)) == 0) {
                            continue;
                        }

                        // Look for this day among the bymonthdays
                        int i = 0;
                        for (; i < mdayCount; i++) {
                            int bymonthdayVal = bymonthday[i];
                            if (bymonthdayVal == day) {
                                break;
                            }
                        }

                        // This day does not match any of the bymonthdays so remove
                        // it from dayMaskResult
                        if (i >= mdayCount) {
                            dayMaskResult &= ~(1 << day);
                        }
                    }
                }
            }
        }

        return dayMaskResult;
    }    
}
