/*
 * Holds add and delete codes, which AnalyticsTracker.trackShortcut compares add_del against.
 */
package ixrotix.util;

public class  ShortcutActions{
	public static String addPath = "/add";
	public static String deletePath = "/del";
	public static int addAction = 0;
	public static int deleteAction = 1; 
}
