/*
 * Copies a parser jar from the app assets into private storage, then loads one class from it with
 * a DexClassLoader and creates an instance of it. The constructor decides whether to re-extract,
 * using a stored jar version and a stored SHA-256 checksum kept in application-scope settings.
 * After construction, parse calls the loaded object's parse method through reflection. It then
 * copies the maps that method fills into ContentValues supplied by the caller. If loading fails,
 * the failure is only logged, and parse returns an empty string.
 */
package ixrotix.icsloader;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import dalvik.system.DexClassLoader;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class IcsLibraryLoader  {

	public IcsLibraryLoader(Context context) {
		this.context = context;
		libsDir = this.context.getFilesDir().getAbsolutePath() + libsPath;
		jarPath = libsDir + "/" + jarName;
		try {
			// A missing stored version reads as "1", so on first run 1 < 4 triggers extraction,
			// and "4" is stored with the new checksum.
			if (!(new File(jarPath).exists()) || isUpdateNeeded()) {
				Log.d("ICSLibraryLoader", "JAR not found or need update. Start writing");
				extractJar();  
				String checksum = computeChecksum(jarPath);
				SettingsStore.put(this.context, SettingsScope.APPLICATION, CHECKSUM, checksum);
				SettingsStore.put(this.context, SettingsScope.APPLICATION, JAR_VERSION_KEY, String.valueOf(minVersion));
			} else {
				String checksum = computeChecksum(jarPath);
				// An existing jar whose SHA-256 differs from the stored one is replaced from
				// assets; the stored version is left as it is on this path.
				if (!SettingsStore.getString(this.context, CHECKSUM, "").equals(checksum) ) {
					Log.d("ICSLibraryLoader", "JAR not match. Rewrite.");
					extractJar();
					checksum = computeChecksum(jarPath);
					SettingsStore.put(this.context, SettingsScope.APPLICATION, CHECKSUM, checksum);					
				} else {
					Log.d("ICSLibraryLoader", "JAR OK");					
				}
			}
			
			// getDir returns the app-private "outdex" directory, creating it if needed, to hold
			// the optimized dex output.
			File outDir = this.context.getDir(outDexDirName, Context.MODE_PRIVATE);
			DexClassLoader classLoader = new DexClassLoader(jarPath, //path to jar 
					outDir.getAbsolutePath(), //Directory to store optimized dex-files of the jar
					null, // no native library path
					getClass().getClassLoader()); //Parent class loader
			parserClass = classLoader.loadClass(jarClassPath); //Get Class definition
			// This needs an accessible no-arg constructor; any failure here leaves parserClass or
			// parser null, which parse treats as not loaded.
			parser = parserClass.newInstance(); //Make new Object of loaded class

		} catch (java.lang.ClassNotFoundException e) {
			Log.e("ICSLibraryLoader", "Class not found");
			e.printStackTrace();
		} catch (SecurityException e) {
			Log.e("ICSLibraryLoader", "SecurityException");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e("ICSLibraryLoader", "IllegalArgumentException");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("ICSLibraryLoader", "IllegalAccessException");
			e.printStackTrace();
		} catch (InstantiationException e) {
			Log.e("ICSLibraryLoader", "InstantiationException");
			e.printStackTrace();
		}
	}

	/**
	 * Returns the parser's summary string, or "" when nothing was loaded or the reflective call
	 * fails; on success eventValues gets the event fields and counts gets one entry per extra map.
	 */
	public String parse(BufferedInputStream ics, ContentValues eventValues, ArrayList<ContentValues> counts, String uid) {
		String summ = "";
		if (parserClass == null || parser == null) { //If not loaded
			return summ;
		}
		try {
			// The method is looked up on each call by name and exact parameter types;
			// getDeclaredMethod finds only methods declared on the loaded class itself.
			Method m = parser.getClass().getDeclaredMethod(parseMethodName, BufferedInputStream.class, HashMap.class, ArrayList.class, String.class);
			HashMap<String, Object> values = new HashMap<String, Object>();
			ArrayList<HashMap<String, Object>> exs = new ArrayList<HashMap<String, Object>>();
			
			// The parser fills values and exs in place; if invoke throws, saveEntries is skipped
			// and the caller's containers are untouched.
			summ = (String) m.invoke(parser, ics, values, exs, uid);//Invoke method
			saveEntries(values, eventValues, exs, counts);//Save results
			return summ;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	private void saveEntries(HashMap<String, Object> values,
			ContentValues eventValues, ArrayList<HashMap<String, Object>> exs,
			ArrayList<ContentValues> counts) {
		putValues(values, eventValues);
		// New entries are appended in the order of exs, after anything already in counts; two
		// returned maps add two ContentValues.
		for (int i = 0; i < exs.size(); i++) {
			ContentValues extendCount = new ContentValues();
			putValues(exs.get(i), extendCount);
			counts.add(extendCount);
		}
	}

	/**
	 * Only String, Boolean, Byte, byte[], Double, Float, Integer, Short and Long values are
	 * copied, each under its own type; any other type, or a null value, is skipped.
	 */
	private void putValues(HashMap<String, Object> values, ContentValues eventValues) {
		if (eventValues == null) {
			eventValues = new ContentValues();
		}
		for (String key: (Set<String>) values.keySet()) {
			Object value = values.get(key);
			if (value instanceof String) {
				eventValues.put(key, (String)value);
			} else if (value instanceof Boolean) {
				eventValues.put(key, (Boolean)value);
			} else if (value instanceof Byte) {
				eventValues.put(key, (Byte)value);
			} else if (value instanceof byte[]) {
				eventValues.put(key, (byte[])value);
			} else if (value instanceof Double) {
				eventValues.put(key, (Double)value);
			} else if (value instanceof Float) {
				eventValues.put(key, (Float)value);
			} else if (value instanceof Integer) {
				eventValues.put(key, (Integer)value);
			} else if (value instanceof Short) {
				eventValues.put(key, (Short)value);
			} else if (value instanceof Long) {
				eventValues.put(key, (Long)value);
			} 
		}
	}

	/**
	 * Overwrites jarPath with the asset of the same name. On an IOException the error is logged
	 * and the jar file is removed.
	 */
	private void extractJar() {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File fileDir = new File(libsDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();	
			}			
			in = context.getAssets().open(jarName);
			out = new FileOutputStream(new File(jarPath));
			byte[] buf = new byte[bufferSize];
			int len;
			// read returns -1 at end of stream, so the asset is copied in 4096-byte chunks until
			// it is exhausted.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(in);
			closeQuietly(out);
			// Removing the partial file means a later checksum of this path fails and yields an
			// empty string.
			new File(jarPath).delete();
		}
	}
	
	
	/**
	 * Hashes the file in 8192-byte chunks and returns the digest as StringUtil.toHex text; any
	 * error yields an empty string.
	 */
	private String computeChecksum(String jarName2) {
		String result = "";
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			File jar = new File(jarName2);
			
			in = new FileInputStream(jar);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0) {
				digest.update(buf, 0, len);
			}
			byte hashBytes[] = digest.digest();
			result = StringUtil.toHex(hashBytes);
			in.close();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on the exception paths; after a normal run it was already closed
			// above.
			closeQuietly(in);
		}
		return result;
	}

	/**
	 * Accepts null and only prints close errors, so cleanup never throws an IOException.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isUpdateNeeded() {
		return Integer.parseInt(SettingsStore.getString(context, JAR_VERSION_KEY, "1")) < minVersion;
	}

	/**
	 * Settings keys under which the extracted jar's checksum and version are stored
	 * application-wide.
	 */
	private static final String CHECKSUM = "ixrotix.dynamic.library.ical4j.checksum";
	private static final String JAR_VERSION_KEY = "ixrotix.dynamic.library.version";

	private final String jarName = "icsparser.jar";
	private final String jarClassPath = "com.ixrotix.dynamic.lib.icsparser.ICSParser";
	private final String libsPath = "/ixrotix_apps/libs";
	private final String outDexDirName = "outdex";
	private final String parseMethodName = "parseICS";
	private Context context;
	private String libsDir;
	private String jarPath;
	
	private Class parserClass = null;
	private Object parser = null;
	private final int bufferSize = 4096;
	/**
	 * Version recorded after a fresh extraction; a stored value below this forces re-extraction at
	 * the next construction.
	 */
	private int minVersion = 4;
}
