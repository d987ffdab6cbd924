/*
 * Writes text to either clipboard manager type, doing nothing for a null manager and logging a
 * warning instead of letting a NullPointerException from setText escape.
 */
package ixrotix.util;

import android.content.ClipboardManager;

public class ClipboardHelper {
    private static String tag = "ClipboardUtil";

	/**
	 * Sets the clipboard text, handling NullPointerExceptions thrown by
	 * clipboard.setText(text).
	 */
	public static void setClipboardText(ClipboardManager clipboard, String text) {
		if (clipboard != null) {
			try {
				clipboard.setText(text);
			} catch (NullPointerException ex) {
                EtpLog.warn(tag, "NullPointerException in clipboard.setText(text);");
			}
		}
	}

    /**
     * Same guard and logging as the overload above, for the older android.text.ClipboardManager
     * type.
     */
    public static void setClipboardText(android.text.ClipboardManager clipboard, String text) {
        if (clipboard != null) {
            try {
                clipboard.setText(text);
            } catch (NullPointerException ex) {
                EtpLog.warn(tag, "NullPointerException in clipboard.setText(text);");
            }
        }
    }
}
