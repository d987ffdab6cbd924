package ixrotix.util;

import java.util.HashMap;
import java.util.TimeZone;

/**
 * Calendar TZIDs mapped to Java time zone ids: every Java id maps to itself, and the Windows
 * zone names that Exchange and Outlook write map to their main Olson zone.
 */
public class TimeZonesUtil {
    public static final HashMap<String, String> TIMEZONE_MAPPING = new HashMap<String, String>();

    static {
        for (String id : TimeZone.getAvailableIDs()) {
            TIMEZONE_MAPPING.put(id, id);
        }
        TIMEZONE_MAPPING.put("Dateline Standard Time", "Etc/GMT+12");
        TIMEZONE_MAPPING.put("UTC-11", "Etc/GMT+11");
        TIMEZONE_MAPPING.put("Hawaiian Standard Time", "Pacific/Honolulu");
        TIMEZONE_MAPPING.put("Alaskan Standard Time", "America/Anchorage");
        TIMEZONE_MAPPING.put("Pacific Standard Time", "America/Los_Angeles");
        TIMEZONE_MAPPING.put("Pacific Standard Time (Mexico)", "America/Tijuana");
        TIMEZONE_MAPPING.put("US Mountain Standard Time", "America/Phoenix");
        TIMEZONE_MAPPING.put("Mountain Standard Time", "America/Denver");
        TIMEZONE_MAPPING.put("Mountain Standard Time (Mexico)", "America/Chihuahua");
        TIMEZONE_MAPPING.put("Central America Standard Time", "America/Guatemala");
        TIMEZONE_MAPPING.put("Central Standard Time", "America/Chicago");
        TIMEZONE_MAPPING.put("Central Standard Time (Mexico)", "America/Mexico_City");
        TIMEZONE_MAPPING.put("Canada Central Standard Time", "America/Regina");
        TIMEZONE_MAPPING.put("SA Pacific Standard Time", "America/Bogota");
        TIMEZONE_MAPPING.put("Eastern Standard Time", "America/New_York");
        TIMEZONE_MAPPING.put("US Eastern Standard Time", "America/Indianapolis");
        TIMEZONE_MAPPING.put("Venezuela Standard Time", "America/Caracas");
        TIMEZONE_MAPPING.put("Paraguay Standard Time", "America/Asuncion");
        TIMEZONE_MAPPING.put("Atlantic Standard Time", "America/Halifax");
        TIMEZONE_MAPPING.put("Central Brazilian Standard Time", "America/Cuiaba");
        TIMEZONE_MAPPING.put("SA Western Standard Time", "America/La_Paz");
        TIMEZONE_MAPPING.put("Pacific SA Standard Time", "America/Santiago");
        TIMEZONE_MAPPING.put("Newfoundland Standard Time", "America/St_Johns");
        TIMEZONE_MAPPING.put("E. South America Standard Time", "America/Sao_Paulo");
        TIMEZONE_MAPPING.put("Argentina Standard Time", "America/Buenos_Aires");
        TIMEZONE_MAPPING.put("SA Eastern Standard Time", "America/Cayenne");
        TIMEZONE_MAPPING.put("Greenland Standard Time", "America/Godthab");
        TIMEZONE_MAPPING.put("Montevideo Standard Time", "America/Montevideo");
        TIMEZONE_MAPPING.put("UTC-02", "Etc/GMT+2");
        TIMEZONE_MAPPING.put("Mid-Atlantic Standard Time", "Etc/GMT+2");
        TIMEZONE_MAPPING.put("Azores Standard Time", "Atlantic/Azores");
        TIMEZONE_MAPPING.put("Cape Verde Standard Time", "Atlantic/Cape_Verde");
        TIMEZONE_MAPPING.put("Morocco Standard Time", "Africa/Casablanca");
        TIMEZONE_MAPPING.put("UTC", "UTC");
        TIMEZONE_MAPPING.put("GMT Standard Time", "Europe/London");
        TIMEZONE_MAPPING.put("Greenwich Standard Time", "Atlantic/Reykjavik");
        TIMEZONE_MAPPING.put("W. Europe Standard Time", "Europe/Berlin");
        TIMEZONE_MAPPING.put("Central Europe Standard Time", "Europe/Budapest");
        TIMEZONE_MAPPING.put("Romance Standard Time", "Europe/Paris");
        TIMEZONE_MAPPING.put("Central European Standard Time", "Europe/Warsaw");
        TIMEZONE_MAPPING.put("W. Central Africa Standard Time", "Africa/Lagos");
        TIMEZONE_MAPPING.put("Namibia Standard Time", "Africa/Windhoek");
        TIMEZONE_MAPPING.put("Jordan Standard Time", "Asia/Amman");
        TIMEZONE_MAPPING.put("GTB Standard Time", "Europe/Bucharest");
        TIMEZONE_MAPPING.put("Middle East Standard Time", "Asia/Beirut");
        TIMEZONE_MAPPING.put("Egypt Standard Time", "Africa/Cairo");
        TIMEZONE_MAPPING.put("Syria Standard Time", "Asia/Damascus");
        TIMEZONE_MAPPING.put("South Africa Standard Time", "Africa/Johannesburg");
        TIMEZONE_MAPPING.put("FLE Standard Time", "Europe/Kiev");
        TIMEZONE_MAPPING.put("Turkey Standard Time", "Europe/Istanbul");
        TIMEZONE_MAPPING.put("Israel Standard Time", "Asia/Jerusalem");
        TIMEZONE_MAPPING.put("E. Europe Standard Time", "Europe/Chisinau");
        TIMEZONE_MAPPING.put("Arabic Standard Time", "Asia/Baghdad");
        TIMEZONE_MAPPING.put("Kaliningrad Standard Time", "Europe/Kaliningrad");
        TIMEZONE_MAPPING.put("Arab Standard Time", "Asia/Riyadh");
        TIMEZONE_MAPPING.put("E. Africa Standard Time", "Africa/Nairobi");
        TIMEZONE_MAPPING.put("Iran Standard Time", "Asia/Tehran");
        TIMEZONE_MAPPING.put("Arabian Standard Time", "Asia/Dubai");
        TIMEZONE_MAPPING.put("Azerbaijan Standard Time", "Asia/Baku");
        TIMEZONE_MAPPING.put("Russian Standard Time", "Europe/Moscow");
        TIMEZONE_MAPPING.put("Mauritius Standard Time", "Indian/Mauritius");
        TIMEZONE_MAPPING.put("Georgian Standard Time", "Asia/Tbilisi");
        TIMEZONE_MAPPING.put("Caucasus Standard Time", "Asia/Yerevan");
        TIMEZONE_MAPPING.put("Afghanistan Standard Time", "Asia/Kabul");
        TIMEZONE_MAPPING.put("Pakistan Standard Time", "Asia/Karachi");
        TIMEZONE_MAPPING.put("West Asia Standard Time", "Asia/Tashkent");
        TIMEZONE_MAPPING.put("India Standard Time", "Asia/Calcutta");
        TIMEZONE_MAPPING.put("Sri Lanka Standard Time", "Asia/Colombo");
        TIMEZONE_MAPPING.put("Nepal Standard Time", "Asia/Katmandu");
        TIMEZONE_MAPPING.put("Central Asia Standard Time", "Asia/Almaty");
        TIMEZONE_MAPPING.put("Bangladesh Standard Time", "Asia/Dhaka");
        TIMEZONE_MAPPING.put("Ekaterinburg Standard Time", "Asia/Yekaterinburg");
        TIMEZONE_MAPPING.put("Myanmar Standard Time", "Asia/Rangoon");
        TIMEZONE_MAPPING.put("SE Asia Standard Time", "Asia/Bangkok");
        TIMEZONE_MAPPING.put("N. Central Asia Standard Time", "Asia/Novosibirsk");
        TIMEZONE_MAPPING.put("China Standard Time", "Asia/Shanghai");
        TIMEZONE_MAPPING.put("North Asia Standard Time", "Asia/Krasnoyarsk");
        TIMEZONE_MAPPING.put("Singapore Standard Time", "Asia/Singapore");
        TIMEZONE_MAPPING.put("W. Australia Standard Time", "Australia/Perth");
        TIMEZONE_MAPPING.put("Taipei Standard Time", "Asia/Taipei");
        TIMEZONE_MAPPING.put("Ulaanbaatar Standard Time", "Asia/Ulaanbaatar");
        TIMEZONE_MAPPING.put("North Asia East Standard Time", "Asia/Irkutsk");
        TIMEZONE_MAPPING.put("Tokyo Standard Time", "Asia/Tokyo");
        TIMEZONE_MAPPING.put("Korea Standard Time", "Asia/Seoul");
        TIMEZONE_MAPPING.put("Cen. Australia Standard Time", "Australia/Adelaide");
        TIMEZONE_MAPPING.put("AUS Central Standard Time", "Australia/Darwin");
        TIMEZONE_MAPPING.put("E. Australia Standard Time", "Australia/Brisbane");
        TIMEZONE_MAPPING.put("AUS Eastern Standard Time", "Australia/Sydney");
        TIMEZONE_MAPPING.put("West Pacific Standard Time", "Pacific/Port_Moresby");
        TIMEZONE_MAPPING.put("Tasmania Standard Time", "Australia/Hobart");
        TIMEZONE_MAPPING.put("Yakutsk Standard Time", "Asia/Yakutsk");
        TIMEZONE_MAPPING.put("Central Pacific Standard Time", "Pacific/Guadalcanal");
        TIMEZONE_MAPPING.put("Vladivostok Standard Time", "Asia/Vladivostok");
        TIMEZONE_MAPPING.put("New Zealand Standard Time", "Pacific/Auckland");
        TIMEZONE_MAPPING.put("UTC+12", "Etc/GMT-12");
        TIMEZONE_MAPPING.put("Fiji Standard Time", "Pacific/Fiji");
        TIMEZONE_MAPPING.put("Magadan Standard Time", "Asia/Magadan");
        TIMEZONE_MAPPING.put("Tonga Standard Time", "Pacific/Tongatapu");
        TIMEZONE_MAPPING.put("Samoa Standard Time", "Pacific/Apia");
    }
}
