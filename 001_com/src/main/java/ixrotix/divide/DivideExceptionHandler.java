package ixrotix.divide;

import android.util.Log;

/**
 * Default handler installed by DivideInitializer.init for every thread.
 */
class DivideExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Only logs the throwable and does not pass it on to any earlier handler.
        Log.e("InitDivide", "UncaughtException", ex);
    }
}
