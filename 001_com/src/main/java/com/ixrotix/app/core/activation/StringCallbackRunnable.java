package com.ixrotix.app.core.activation;

/**
 * The fragment and text are fixed at construction, so each run shows the same text.
 */
class StringCallbackRunnable implements Runnable {
    // Passes the given text to the fragment's error display.
    final ActivationFragment target;
    final String value;

    StringCallbackRunnable(ActivationFragment fragment, String txt)
    {
        target = fragment;
        value = txt;
    }

    @Override
    public void run()
    {
        target.showErrorText(value);
    }
}
