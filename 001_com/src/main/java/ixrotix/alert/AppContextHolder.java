/*
 * Keeps one app-wide Context behind a WeakReference; getContext returns null before setContext or
 * once the Context is collected.
 */
package ixrotix.alert;

import android.content.Context;

import java.lang.ref.WeakReference;

public class AppContextHolder {
	// 以WeakReference持有的全局context.
	private static WeakReference contextRef = null;
	public static Context getContext() { return contextRef == null ? null : (Context)contextRef.get(); }
	public static void setContext(Context c) { contextRef = new WeakReference(c); }
}
