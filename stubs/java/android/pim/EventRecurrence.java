package android.pim;

import android.text.format.Time;

/**
 * Stand-in for the platform's hidden recurrence-rule holder (android.pim.EventRecurrence), which
 * SDK 35 no longer has: the parsed fields of an RRULE that RecurrenceDayMask reads. Days are the
 * bit flags SU..SA; day2TimeDay turns one into a Time week day.
 */
public class EventRecurrence {
    public static final int SECONDLY = 1;
    public static final int MINUTELY = 2;
    public static final int HOURLY = 3;
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;

    public static final int SU = 0x00010000;
    public static final int MO = 0x00020000;
    public static final int TU = 0x00040000;
    public static final int WE = 0x00080000;
    public static final int TH = 0x00100000;
    public static final int FR = 0x00200000;
    public static final int SA = 0x00400000;

    public int freq;
    /** byday[i] is a day flag; bydayNum[i] its position in the month (0 = every, -1 = last). */
    public int[] byday;
    public int[] bydayNum;
    public int bydayCount;
    public int[] bymonthday;
    public int bymonthdayCount;

    /** Time.SUNDAY for SU through Time.SATURDAY for SA. */
    public static int day2TimeDay(int day) {
        switch (day) {
            case SU: return Time.SUNDAY;
            case MO: return Time.MONDAY;
            case TU: return Time.TUESDAY;
            case WE: return Time.WEDNESDAY;
            case TH: return Time.THURSDAY;
            case FR: return Time.FRIDAY;
            case SA: return Time.SATURDAY;
            default: throw new IllegalArgumentException("bad day argument: " + day);
        }
    }
}
