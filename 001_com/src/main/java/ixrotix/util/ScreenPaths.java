/*
 * Holds analytics page paths, each a leading slash and a snake_case name, grouped by app area, the
 * form of path AnalyticsTracker.trackPageView takes. The fields are public static and not final,
 * so any code can reassign one and change the path reported after that.
 */
package ixrotix.util;

public class ScreenPaths{
	/**
	 * Entry paths named for three ways of switching in: icon, double tap and task bar.
	 */
	public static String switchIntoIconPath = "/switch_into_icon";
	public static String switchIntoDoubleTapPath = "/switch_into_double_tap";
	public static String switchIntoTaskBarPath = "/switch_into_task_bar";

	/**
	 * Marks the first switch in, apart from the entry-point paths above.
	 */
	public static String firstSwitchIntoPath = "/first_switch_into";

	public static String switchOutPath = "/switch_out";
	
	/*******************************************************
	 ************************ APPS *************************
	 ********************************************************/
	public static String openMailPath = "/open_mail";
	public static String openCalendarPath = "/open_calendar";
	public static String openContactsPath = "/open_contacts";
	
	/*******************************************************
	 *********************** MAIL **************************
	 ********************************************************/
	public static String readMailPath = "/read_mail";
	public static String sendMailPath = "/send_mail";
	
	/*******************************************************
	 ********************** Contacts ***********************
	 ********************************************************/
	public static String dialCallPath = "/dial_call";
	
	/*******************************************************
	 ********************** Calendar ***********************
	 ********************************************************/
	public static String viewCalendarPath = "/view_calendar";
	public static String createEventPath = "/create_event";	
	public static String addContactPath = "/add_contact";

	/**
	 * The paths from here on fall outside the section banners above.
	 */
	public static String incorrectPasswordEntryPath = "/incorrect_password_entry";
		
	public static String filesSplashScreenPath = "/files_splash_screen";
	public static String quitBoxLoginPath = "/quit_box_login";
	public static String filesUploadPath = "/files_upload";
	public static String filesAddAttachmentPath = "/files_add_attachment";
	
}
