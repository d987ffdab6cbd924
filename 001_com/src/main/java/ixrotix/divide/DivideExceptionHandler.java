package ixrotix.divide;

import android.util.Log;

/**
 * Default handler installed by DivideInitializer.init for every thread.
 */
class DivideExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler = earlierHandler();

    /** The default handler before the first of these, as init installs one on every call. */
    private static Thread.UncaughtExceptionHandler earlierHandler() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        return handler instanceof DivideExceptionHandler
                ? ((DivideExceptionHandler) handler).previousHandler : handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logs the throwable and then passes it on to the earlier default handler.
        Log.e("InitDivide", "UncaughtException", ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
