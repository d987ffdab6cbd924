package ixrotix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Receives android.intent.action.LOCALE_CHANGED (manifest) and tells the listeners registered
 * through a(key, listener); a later registration under the same key replaces the earlier one.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    private static final HashMap<String, WeakReference<LocaleChangeListener>> listeners =
            new HashMap<String, WeakReference<LocaleChangeListener>>();

    public static void a(String key, LocaleChangeListener listener) {
        synchronized (listeners) {
            listeners.put(key, new WeakReference<LocaleChangeListener>(listener));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) return;
        ArrayList<WeakReference<LocaleChangeListener>> current;
        synchronized (listeners) {
            current = new ArrayList<WeakReference<LocaleChangeListener>>(listeners.values());
        }
        for (WeakReference<LocaleChangeListener> ref : current) {
            LocaleChangeListener listener = ref.get();
            if (listener != null) listener.onLocaleChanged(Locale.getDefault().toString());
        }
    }
}
