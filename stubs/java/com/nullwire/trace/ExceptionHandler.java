package com.nullwire.trace;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Stand-in for the remote stack-trace library (com.nullwire.trace), which no registry serves: an
 * uncaught exception is saved as a file under the app's files/stacktraces before the previous
 * handler runs, and register() posts the saved traces to the given URL (the backend's crash-report
 * endpoint) as the form fields package_name, device and stacktrace, deleting each one that the
 * server accepts. With noRoamingData set, nothing is posted while the phone is roaming.
 */
public class ExceptionHandler {

    static File traceDir;
    static String packageName = "";

    public static boolean register(Context context, final String url, boolean noRoamingData) {
        traceDir = new File(context.getFilesDir(), "stacktraces");
        traceDir.mkdirs();
        packageName = context.getPackageName();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (!(previous instanceof Saver)) Thread.setDefaultUncaughtExceptionHandler(new Saver(previous));

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final File[] traces = traceDir.listFiles();
        if (traces == null || traces.length == 0 || (noRoamingData && tm != null && tm.isNetworkRoaming())) {
            return false;
        }
        new Thread("ExceptionHandler.submit") {
            @Override
            public void run() {
                for (File trace : traces) {
                    if (submit(url, trace)) trace.delete();
                }
            }
        }.start();
        return true;
    }

    static boolean submit(String url, File trace) {
        try {
            String body = "package_name=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&device=" + URLEncoder.encode(getHostType(), "UTF-8")
                    + "&stacktrace=" + URLEncoder.encode(new String(Files.readAllBytes(trace.toPath()), "UTF-8"), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            boolean ok = conn.getResponseCode() == 200;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            Log.w("ExceptionHandler", "trace not submitted: " + e);
            return false;
        }
    }

    /** The device's maker and model. */
    public static String getHostType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String debugInfo() {
        return "package: " + packageName + "\ndevice: " + getHostType() + "\nandroid: " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")";
    }

    static class Saver implements Thread.UncaughtExceptionHandler {
        final Thread.UncaughtExceptionHandler previous;

        Saver(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            try {
                StringWriter text = new StringWriter();
                e.printStackTrace(new PrintWriter(text));
                OutputStream out = new FileOutputStream(new File(traceDir, System.currentTimeMillis() + ".stacktrace"));
                out.write(text.toString().getBytes("UTF-8"));
                out.close();
            } catch (Exception ignored) {
                // the trace is lost; the previous handler still runs
            }
            if (previous != null) previous.uncaughtException(thread, e);
        }
    }
}
