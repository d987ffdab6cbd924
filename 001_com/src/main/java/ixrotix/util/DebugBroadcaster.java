/*
 * Broadcasts a debug message as an intent with the text in its "title" extra; sendDebugMessage
 * always takes the error path, which also hands an exception carrying the text to an external call
 * when ServiceSettings.secureEnabled is set.
 */
package ixrotix.util;

import android.content.Context;
import android.content.Intent;

import com.ixrotix.service.config.ServiceSettings;

public class DebugBroadcaster {
	public static void sendDebugMessage(Context context, String msg) {
		sendDebugMessageChecked(true, context, msg);
	}

	public static void sendDebugMessageChecked(boolean isError, Context context, String msg) {
		if (isError && ServiceSettings.secureEnabled) {
			com.crittercism.app.a_2.b(new Exception(msg));
		}

		Intent intent = new Intent("com.ixrotix.intent.action.SEND_DEBUG_MESSAGE");
		intent.putExtra("title", msg);
		context.sendBroadcast(intent);
	}
}
