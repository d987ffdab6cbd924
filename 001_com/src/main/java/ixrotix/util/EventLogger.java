package ixrotix.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Collects timestamped events of one component and appends them, on flush, to the app's
 * event log file of the given type ("events_TYPE.log" in the files directory).
 */
public class EventLogger {
    public static final String DEFAULT_TYPE = "default";

    private final Context context;
    private final String source;
    private final String type;
    private final ArrayList<String> pending = new ArrayList<String>();

    public EventLogger(Context context, Class source, String type) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.source = source.getSimpleName();
        this.type = type;
    }

    public synchronized void log(String event, String detail) {
        pending.add(System.currentTimeMillis() + "\t" + source + "\t" + event + "\t" + detail + "\n");
    }

    public synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = context.openFileOutput("events_" + type + ".log", Context.MODE_APPEND);
            for (String line : pending) {
                out.write(line.getBytes("UTF-8"));
            }
            pending.clear();
        } catch (IOException e) {
            EtpLog.warnWithThrowable("EventLogger", "cannot write event log", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
