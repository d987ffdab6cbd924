/*
 * Loads the native libraries and tells native code where ICU data lives. That is the system copy
 * if its data file exists; otherwise it is the app's files directory, where a bundled copy is
 * unpacked from a zipped asset the first time. The native methods work only after a constructor
 * has run, since the libraries are loaded there.
 */
package com.ixrotix.library.hooking;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

public class NativeDatabaseHooking{
	public native void hooking(String dbPath, String password, int pLength);
    public native void hookingWithObfuscatedKey(byte[] pic, int length, String dbPth);
    public native void setICURoot(String dir);
	public NativeDatabaseHooking(Context context){

		System.loadLibrary("stlport_shared");
		System.loadLibrary("sqlcipher_android");


		boolean systemIcuDataExists = new File("/system/usr/icu/icudt46l.dat").exists();
		// The root is the parent of an icu folder holding the data file: /system/usr/icu/… on the
		// system, or filesDir/icu/… when unpacked below.
		String icuDataRoot = systemIcuDataExists ? "/system/usr" : context.getFilesDir().getAbsolutePath();
		setICURoot(icuDataRoot);

		// Without system ICU data, unpack the bundled copy into the app's files dir
		if (!systemIcuDataExists)
		{
			try {
				File filesDir = context.getFilesDir();
				File icuDir = new File(filesDir, "icu");
				if (!icuDir.exists()) icuDir.mkdirs();
				File icuDataFile = new File(icuDir, "icudt46l.dat");
				boolean dataFileExists = icuDataFile.exists();
				if (!dataFileExists) {

		            ZipInputStream  ziis = new ZipInputStream(context.getAssets().open("icudt46l.zip"));
		            // Only the first zip entry is copied, so the asset must hold the data file as
		            // its first entry.
		            ziis.getNextEntry();
		            OutputStream    fOut = new FileOutputStream(icuDataFile);

		            byte[]          buf = new byte[1024];
		            int             read;
		            while((read = ziis.read(buf)) > 0) fOut.write(buf, 0, read);

		            ziis.close();

		            fOut.flush();
		            fOut.close();

				}
			} catch (Exception e) {
				// Errors are only logged, so the constructor still completes.
				Log.e("NativeDatabaseHooking", "Error copying icu data file" + e.getMessage());
			}

		}
	}
}
