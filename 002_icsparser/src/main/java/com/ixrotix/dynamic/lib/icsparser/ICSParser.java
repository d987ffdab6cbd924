/*
 * Reads one iCalendar stream with ical4j and flattens its event into a key/value map plus a list
 * of per-attendee maps, returning the event's UID. parseICS walks the calendar's components in
 * order. A VTIMEZONE whose TZID is in the shared mapping sets the zone used to read later local
 * times, and each VEVENT overwrites the event fields and appends its attendees. Date strings go
 * through dtToLong, and isAllDay tests whether a start/end pair is one whole day, in which case
 * both values are moved to UTC midnight. The all-day result is kept in an instance field between
 * those steps.
 */
package com.ixrotix.dynamic.lib.icsparser;

import ixrotix.util.TimeZonesUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import net.fortuna.ical4j.data.CalendarBuilder;
import net.fortuna.ical4j.data.ParserException;
import net.fortuna.ical4j.model.Calendar;
import net.fortuna.ical4j.model.Component;
import net.fortuna.ical4j.model.Parameter;
import net.fortuna.ical4j.model.PropertyList;
import net.fortuna.ical4j.model.property.Attendee;
import net.fortuna.ical4j.util.CompatibilityHints;

public class ICSParser {
    
    public static final String TAG = "ICSParser";

    /**
     * Keys of the eventValues map filled by parseICS; STATUS, ATTENDEE_STATUS_INVITED and
     * ATTENDEE_STATUS_NONE_STRING are declared but never written by this class.
     */
    public static final String _SYNC_DATA = "_sync_local_id";
    public static final String TITLE = "title";
    public static final String EVENT_LOCATION = "eventLocation";
    public static final String DTSTART = "dtstart";
    public static final String DTEND = "dtend";
    public static final String DESCRIPTION = "description";
    public static final String ORGANIZER = "organizer";
    public static final String EVENT_TIMEZONE = "eventTimezone";
    public static final String RRULE = "rrule";
    public static final String DURATION = "duration";
    public static final String STATUS = "eventStatus";
    public static final String DTSTAMP = "DTSTAMP";
    public static final String HAS_ATTENDEE_DATA = "hasAttendeeData";
    public static final String ATTENDEE_NAME = "attendeeName";
    public static final String ATTENDEE_EMAIL = "attendeeEmail";
    public static final String ATTENDEE_STATUS = "attendeeStatus";
    public static final String ALL_DAY = "allDay";
    
    private final String TIMEZONE_UTC = "UTC";
    private final String TIMEZONE_LOCAL_TIME_FORMAT = "yyyyMMdd'T'HHmmss";
    private final String TIMEZONE_UTC_TIME_FORMAT = "yyyyMMdd'T'HHmmss'Z'";
    private final String TIMEZONE_GOOGLE_ALL_DAY_FORMAT = "yyyyMMdd";
    /**
     * Case-insensitive regex that strips the mail scheme prefix from ORGANIZER and ATTENDEE
     * values, so "mailto:a@b" becomes "a@b".
     */
    private final String MAILTO = "(?i)MAILTO:";
    /**
     * PARTSTAT codes stored under ATTENDEE_STATUS; parseICS assigns only 0, 1, 2 and 4, and any
     * unlisted PARTSTAT (NEEDS-ACTION included) or a missing one maps to 0.
     */
    public static final int ATTENDEE_STATUS_NONE = 0;
    public static final int ATTENDEE_STATUS_ACCEPTED = 1;
    public static final int ATTENDEE_STATUS_DECLINED = 2;
    public static final int ATTENDEE_STATUS_INVITED = 3;
    public static final int ATTENDEE_STATUS_TENTATIVE = 4;
    public static final String ATTENDEE_STATUS_NONE_STRING = "NEEDS-ACTION";
    public static final String ATTENDEE_STATUS_ACCEPTED_STRING = "ACCEPTED";
    public static final String ATTENDEE_STATUS_DECLINED_STRING = "DECLINED";
    public static final String ATTENDEE_STATUS_TENTATIVE_STRING = "TENTATIVE";

    /**
     * Exact span a one-day all-day event must have for isAllDay to accept it.
     */
    private final long MILLIS_IN_ONE_DAY = 86400000;
    
    /**
     * Set by parseICS for each VEVENT and written out as ALL_DAY 1 or 0, so after several VEVENTs
     * it reflects only the last one.
     */
    private boolean mIsAllDay = false;
    /**
     * TZID strings found in VTIMEZONE blocks are looked up here, and the mapped value is passed to
     * TimeZone.getTimeZone; unmapped TZIDs leave the zone unchanged.
     */
    private HashMap<String, String> mTimeZoneMapping;

    public ICSParser() {
        mTimeZoneMapping = TimeZonesUtil.TIMEZONE_MAPPING;
    }

    /**
     * Fills eventValues from the last VEVENT and adds one map per ATTENDEE of every VEVENT to
     * attendeesValuesList, then returns the UID. accountName must be contained in some attendee
     * e-mail, unless it is null or an attendee e-mail is empty; otherwise an IOException is
     * thrown.
     */
    public String parseICS(BufferedInputStream fin, HashMap<String, Object> eventValues, ArrayList<HashMap<String, Object>> attendeesValuesList,String accountName) throws ParseException, IOException, Exception {
        
        try {
            // These ical4j hints are process-wide and are set before building so that the builder
            // accepts loosely formatted input.
            CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_NOTES_COMPATIBILITY, true);
            CompatibilityHints.setHintEnabled(CompatibilityHints.KEY_RELAXED_PARSING, true);
            
            CalendarBuilder builder = new CalendarBuilder();
            Calendar calendar;
            try {
                calendar = builder.build(fin);

                // Local DTSTART/DTEND values are read in UTC unless a mapped VTIMEZONE appears
                // before the VEVENT, so component order matters.
                TimeZone tz = TimeZone.getTimeZone(TIMEZONE_UTC);
                String sync_data = "", title = "", location = "", description = "", organizer = "", attendees = "", rrule = "", dtstamp = "";
                long dtstart = 0, dtend = 0;
                
                String attendeeName, attendeeEmail;
                int attendeeStatusInt;
                HashMap<String, Object> attendeeValues;
                
                initializeContentValues(eventValues);
                if(attendeesValuesList == null)
                    attendeesValuesList = new ArrayList<HashMap<String, Object>>();
                
                for (Iterator i = calendar.getComponents().iterator(); i.hasNext();) {
                    Component component = (Component) i.next();
                    // A VTIMEZONE that follows the VEVENT has no effect on that event's times,
                    // because they are already converted.
                    if ("VTIMEZONE".equals(component.getName())) {
                        // Map the calendar's TZID to a known timezone
                        String tzStr = component.getProperty("TZID").getValue();
                        if(tzStr != null && mTimeZoneMapping.containsKey(tzStr)){
                            tz = TimeZone.getTimeZone(mTimeZoneMapping.get(tzStr));
                        }
                        
                    } else if ("VEVENT".equals(component.getName())) {
                        // VEVENT is the interested part
                        sync_data = (component.getProperty("UID") == null) ? "" : component.getProperty("UID").getValue();
                        title = (component.getProperty("SUMMARY") == null) ? "" : component.getProperty("SUMMARY").getValue();
                        location = (component.getProperty("LOCATION") == null) ? "" : component.getProperty("LOCATION").getValue();
                        description = (component.getProperty("DESCRIPTION") == null) ? "" : component.getProperty("DESCRIPTION").getValue();
                        organizer = (component.getProperty("ORGANIZER") == null) ? "" : component.getProperty("ORGANIZER").getValue().replaceAll(MAILTO, "");
                        // When the organizer is only a mail scheme with no address, the CN
                        // parameter is used as the name instead.
                        if(organizer.length() == 0 && component.getProperty("ORGANIZER") != null){
                            Parameter p = component.getProperty("ORGANIZER").getParameter("CN");
                            organizer = (p == null) ? "" : p.getValue();
                        }
                        // Only the first ATTENDEE is read here; the string serves just to decide
                        // HAS_ATTENDEE_DATA.
                        attendees = (component.getProperty("ATTENDEE") == null) ? "" : component.getProperty("ATTENDEE").getValue().replaceAll(MAILTO, "");
                        rrule = (component.getProperty("RRULE") == null) ? "" : component.getProperty("RRULE").getValue();
                        dtstamp = (component.getProperty("DTSTAMP") == null) ? "" : component.getProperty("DTSTAMP").getValue();
                            
                        // Stays false for a VEVENT with no ATTENDEE at all, so such an event is
                        // rejected even when accountName is null.
                        boolean inviteYou = false;
                        PropertyList pl = component.getProperties("ATTENDEE");
                        for(int j = 0; j < pl.size(); j++){
                            attendeeValues = new HashMap<String, Object>();
                            Attendee attendee = (Attendee)pl.get(j);
                            attendeeEmail = attendee.getValue().replaceAll(MAILTO, "");
                            // Substring match, so "bob" accepts "bob@x" and also "jimbob@y".
                            if(accountName == null || attendeeEmail == null || "".equals(attendeeEmail) || attendeeEmail.contains(accountName))
                                inviteYou = true;
                                
                            attendeeValues.put(ATTENDEE_EMAIL, attendeeEmail);
                            // Falls back to the e-mail as display name when the attendee has no
                            // CN.
                            attendeeName = (attendee.getParameter("CN") == null) ? attendeeEmail : attendee.getParameter("CN").getValue();
                            attendeeValues.put(ATTENDEE_NAME, attendeeName);
                            Parameter partstat = attendee.getParameter("PARTSTAT");
                            String status = (partstat == null) ? null : partstat.getValue();
                            if(ATTENDEE_STATUS_ACCEPTED_STRING.equals(status))
                                attendeeStatusInt = ATTENDEE_STATUS_ACCEPTED;
                            else if(ATTENDEE_STATUS_DECLINED_STRING .equals(status)){
                                attendeeStatusInt = ATTENDEE_STATUS_DECLINED;
                            } else if(ATTENDEE_STATUS_TENTATIVE_STRING .equals(status)){
                                attendeeStatusInt = ATTENDEE_STATUS_TENTATIVE;
                            } else {
                                attendeeStatusInt = ATTENDEE_STATUS_NONE;
                            }
                            attendeeValues.put(ATTENDEE_STATUS, attendeeStatusInt);
                            attendeesValuesList.add(attendeeValues);
                        }
                        if(!inviteYou){
                            System.out.println("Illegal ICS file: You are not in the attendees list");
                            throw new IOException("Illegal ICS file: You are not in the attendees list");
                        }
                        
                        // DTSTART and DTEND must both be present, and their value lengths decide
                        // the format used in dtToLong.
                        dtstart = dtToLong(component.getProperty("DTSTART").getValue(), tz);
                        dtend = dtToLong(component.getProperty("DTEND").getValue(), tz);
                        mIsAllDay = false;
                        // Example: with a UTC+1 zone, local midnight to midnight is 23:00 UTC to
                        // 23:00 UTC the next day; adding the 3600000 ms offset moves both to UTC
                        // midnight, and the zone is then reported as UTC.
                        if (isAllDay(dtstart, dtend, tz) == 1) {
                            mIsAllDay = true;
                            // if it's an all day event, the calculated dtstart, dtend at this
                            // time would be some value depending on the local timezone offset to GMT
                            // adjust them to make the date right
                            dtstart += tz.getOffset(dtstart);
                            dtend += tz.getOffset(dtend);
                            // Resetting to UTC also means any later VEVENT in the same stream
                            // reads its local times in UTC.
                            tz = TimeZone.getTimeZone(TIMEZONE_UTC);
                        }
                    }
                }
                
                // Thrown when sync_data still holds the initial empty literal, for example when no
                // VEVENT exists or its UID is absent.
                if(sync_data == ""){
                    System.out.println("Illegal ICS file: UID is not found");
                    throw new IOException("Illegal ICS file: UID is not found");
                }
                eventValues.put(_SYNC_DATA, sync_data);
                eventValues.put(TITLE, title);
                eventValues.put(EVENT_LOCATION, location);
                eventValues.put(DTSTART, dtstart);
                eventValues.put(DTEND, dtend);
                eventValues.put(EVENT_TIMEZONE, tz.getID());
                eventValues.put(DESCRIPTION, description);
                eventValues.put(ORGANIZER, organizer);
                eventValues.put(ALL_DAY, mIsAllDay ? 1 : 0);
                // 1 when the first ATTENDEE gave a value, else 0.
                eventValues.put(HAS_ATTENDEE_DATA, attendees == "" ? 0 : 1);
                eventValues.put(DTSTAMP, dtstamp);
                // Recurring events get a duration in seconds in place of relying on DTEND.
                // Example: a one-hour event gives (3600000 + 1) / 1000 = 3600, stored as "P3600S".
                if(rrule != ""){
                    eventValues.put(RRULE, rrule);
                    long dur = (dtend - dtstart + 1) / 1000;
                    eventValues.put(DURATION,"P" + dur + "S");
                }
                
                return sync_data;
                
            } catch (ParserException e) {
                System.out.println("Parse Error");
                e.printStackTrace();
                // Turns ical4j's parse failure into a java.text.ParseException carrying the line
                // number as its offset.
                throw new ParseException ("zz Error", e.getLineNo());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ParseException)
                throw (ParseException) e;
            if (e instanceof IOException)
                throw (IOException) e;
            throw new Exception(e.toString());
        }
    }
    
    /**
     * Converts an iCalendar date or date-time string to epoch milliseconds, choosing the pattern
     * by length. An 8-character date-only value and a 15-character value without zone suffix are
     * read in tz. A 16-character value ending in Z is read in UTC. Any other length throws an
     * Exception.
     */
    private long dtToLong(String str, TimeZone tz) throws ParseException, Exception{
        SimpleDateFormat ISO8601DATEFORMAT;
        if(str.length() == 8){  // date only, e.g. all day events
            ISO8601DATEFORMAT = new SimpleDateFormat(TIMEZONE_GOOGLE_ALL_DAY_FORMAT);
            ISO8601DATEFORMAT.setTimeZone(tz);
        } else if(str.length() == 15){  // local date-time without 'Z'
            ISO8601DATEFORMAT = new SimpleDateFormat(TIMEZONE_LOCAL_TIME_FORMAT); 
            ISO8601DATEFORMAT.setTimeZone(tz);
        } else if(str.length() == 16){  // UTC date-time with trailing 'Z'
            ISO8601DATEFORMAT = new SimpleDateFormat(TIMEZONE_UTC_TIME_FORMAT); 
            ISO8601DATEFORMAT.setTimeZone(TimeZone.getTimeZone(TIMEZONE_UTC));
        } else{
            System.out.println("Illegal dtstart / dtend format: " + str);
            throw new Exception("Unkown date format: " + str);
        }
        
        try {
            return ISO8601DATEFORMAT.parse(str).getTime();
        } catch (ParseException e) {
            System.out.println("Illegal dtstart / dtend format: " + str);
            // Rethrown with the message naming the bad value and keeping the original error
            // offset.
            throw new ParseException("Illegal dtstart / dtend format: " + str, e.getErrorOffset());
        }
    }

    private void initializeContentValues(HashMap<String, Object> contentValues) {
        if (contentValues == null) {
            contentValues = new HashMap<String, Object>();
        }
    }

    /**
     * Returns 1 only when both instants fall exactly on midnight in tZone and end minus start is
     * exactly 86400000 ms. Multi-day all-day events and spans that cross a daylight-saving change
     * therefore give 0.
     */
    private int isAllDay(long dtstart, long dtend, TimeZone tZone) {
        java.util.Calendar timeStartCal = new GregorianCalendar(tZone);
        timeStartCal.setTimeInMillis(dtstart);
        java.util.Calendar timeEndCal = new GregorianCalendar(tZone);
        timeEndCal.setTimeInMillis(dtend);
        boolean hr_min_sec_are_zero = timeStartCal.get(java.util.Calendar.HOUR_OF_DAY) == 0
                && timeStartCal.get(java.util.Calendar.MINUTE) == 0
                && timeStartCal.get(java.util.Calendar.SECOND) == 0
                && timeEndCal.get(java.util.Calendar.HOUR_OF_DAY) == 0
                && timeEndCal.get(java.util.Calendar.MINUTE) == 0 && timeEndCal.get(java.util.Calendar.SECOND) == 0;
        long millis = dtend - dtstart;
        return (millis == MILLIS_IN_ONE_DAY && hr_min_sec_are_zero) ? 1 : 0;
    }

    /**
     * Parses sample.ics from the working directory with a null account, so any attendee list that
     * has at least one entry passes the invitee check.
     */
    public static void main(String args[]) {

        try {
            new ICSParser().parseICS(new BufferedInputStream(new FileInputStream("sample.ics")), new HashMap<String, Object>(), new ArrayList<HashMap<String, Object>>(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
