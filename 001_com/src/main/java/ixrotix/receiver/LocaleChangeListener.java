package ixrotix.receiver;

/**
 * Told by LocaleChangeReceiver when the device's language changes.
 */
public interface LocaleChangeListener {
    void onLocaleChanged(String locale);
}
