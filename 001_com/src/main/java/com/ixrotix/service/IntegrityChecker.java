package com.ixrotix.service;

import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;
import ixrotix.util.EtpLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The integrity checker that checks whether the disk partitions, system files, and system
 * configurations are compromised. It generates the cryptographic checksum for disk partitions and
 * the system folder, and then compares those checksum against the previously stored.
 */
public class IntegrityChecker implements Runnable
{
	final EtpAgentService service;
	private final String systemPath;
	private final String mountCommand;
	private final String unsafeMountOption;
	private final String mountPointRegex;
	private final int defaultFlag;
	private final byte[] hexDigits;
	private final String defaultPropPath;
	private final String roSecureKey;
	private final String mockLocationKey;
	private final String debuggableKey;
	private final String adbEnableKey;
	private HashMap props;
	
	public IntegrityChecker(EtpAgentService service) {
		this.service = service;
		systemPath = "/system";
		mountCommand = "mount";
		unsafeMountOption = "nosuid";
		mountPointRegex = "^[/].*";
		defaultFlag = 1;
		hexDigits = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c',
 			'd', 'e', 'f' };
		defaultPropPath = "/default.prop";
		roSecureKey = "ro.secure";
		mockLocationKey = "ro.allow.mock.location";
		debuggableKey = "ro.debuggable";
		adbEnableKey = "persist.service.adb.enable";
		props = new HashMap();
	}
	
	/**
	 * Lowercase hex, two characters per byte, so the result is always twice the input length. For
	 * example, byte 0xAF gives 175, then 175>>>4 = 10 gives 'a' and 175&15 = 15 gives 'f', so the
	 * output is "af".
	 */
	private String toHex(byte[] data) throws UnsupportedEncodingException {
		int nbytes = data.length;
		byte[] out = new byte[2 * nbytes];

		for (int i = 0, j = 0; i < nbytes; i++) {
			// Masking turns a negative byte into 0..255. Without it, a shift on a byte of 0x80 or
			// above would give a negative array index.
			int c = data[i] & 255;
			out[j++] = ((byte) hexDigits[c >>> 4]);
			out[j++] = ((byte) hexDigits[c & 15]);
		}
		// The charset is named by string, which is why this method declares
		// UnsupportedEncodingException.
		String str = new String(out, "ASCII");

		return str;
	}
	
	@Override
	public void run() {
		// The default.prop check runs first, then partitions, then /system. Each step writes its
		// own settings keys, so one step failing does not stop the others.
		long startTime = System.currentTimeMillis();
		checkDefaultProp();
		checkPartitions();
		checkSystem();
		EtpLog.debug("MDM - EtpAgentService", "Time elapsed for generating checksum: "
			+ (System.currentTimeMillis() - startTime));
	}
	
	/**
	 * Obtains current checksum of the disk partitions, and run integrity check.
	 */
	private void checkPartitions() {
		// read the previously stored checksum, if it exists
		String prevChecksum;
		String currentChecksum = hashFiles();
		prevChecksum = SettingsStore.getString(service,
			"com.ixrotix.app.etpsettings.local.partition_checksum", "");
		// An empty stored value means no baseline exists yet, so the current checksum becomes the
		// baseline and counts as intact. A failed hash ("") is never stored as the baseline: with no
		// baseline nothing is written, with one it counts as not maintained.
		if("".equals(currentChecksum) && "".equals(prevChecksum)) {
			EtpLog.error("MDM - EtpAgentService", "Partition checksum could not be computed.");
		} else if("".equals(prevChecksum)) {
			// save the current checksum for later integrity checking
			EtpLog.debug("MDM - EtpAgentService", "Saving checksum for the first time");
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.partition_checksum", currentChecksum);
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.partition_integrity", true);
		} else if(prevChecksum.equals(currentChecksum)) {
			EtpLog.debug("MDM - EtpAgentService", "Partitions' integrity is maintained.");
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.partition_integrity", true);
		} else {
			EtpLog.debug("MDM - EtpAgentService", "Partitions' integrity is not maintained.");
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.partition_integrity", false);
		}
	}
	
	/**
	 * Obtains current checksum of the system folder, and run integrity check.
	 */
	private void checkSystem() {
		// read the previously stored checksum, if it exists
		String prevChecksum;
		String currentChecksum = computeChecksum(systemPath);
		prevChecksum = SettingsStore.getString(service,
			"com.ixrotix.app.etpsettings.local.system_checksum", "");
		// Same baseline rule as checkPartitions: an empty stored value is treated as the first run,
		// and a failed hash is never stored as the baseline.
		if("".equals(currentChecksum) && "".equals(prevChecksum)) {
			EtpLog.error("MDM - EtpAgentService", "System checksum could not be computed.");
		} else if("".equals(prevChecksum)) {
			// save the current checksum for later integrity checking
			EtpLog.debug("MDM - EtpAgentService", "Saving system checksum for the first time");
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.system_checksum", currentChecksum);
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.system_integrity", true);
		} else if(prevChecksum.equals(currentChecksum)) {
			EtpLog.debug("MDM - EtpAgentService", "System integrity is maintained.");
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.system_integrity", true);
		} else {
			EtpLog.debug("MDM - EtpAgentService", "System integrity is not maintained");
			SettingsStore.put(service, SettingsScope.LOCAL,
				"com.ixrotix.app.etpsettings.local.system_integrity", false);
		}
	}
	
	/**
	 * Computes SHA-256 checksum over all files under the given path.
	 *
	 * @return the checksum as a hex string, or an empty string on failure
	 */
	private String computeChecksum(String path) {
		String checksum = "";
		try{
			ArrayList<File> files = listFiles2(path);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			while(!files.isEmpty()) {
				File file = (File) files.remove(0);
				if(file.canRead()) {
					// read the file
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int read = 0;
					// Only -1 ends the file. A read returning 0 just loops again without updating
					// the digest.
					while(true) {
						read = is.read(buffer);
						if(read > 0) {
							md.update(buffer, 0, read);
						}
						if(read == -1) {
							break;
						}
					}
					is.close();
				}
			}

			byte[] messageDigests = md.digest();
			checksum = toHex(messageDigests);
		} catch(NoSuchAlgorithmException e) {
			EtpLog.error("MDM - EtpAgentService",
				"No such checksum generation algorithm: " + e.toString());
		} catch(UnsupportedEncodingException e) {
			EtpLog.error("MDM - EtpAgentService", "Fail to encode a byte array into hex format");
		} catch(IOException e) {
			EtpLog.error("MDM - EtpAgentService",
				"IO exception in generating the checksum for root checking");
			e.printStackTrace();
		}
		return checksum;
	}
	
	/**
	 * Gets the mount points from the output of the mount command. Mount points mounted with the
	 * nosuid option are skipped.
	 *
	 * @return a list of mount point paths
	 */
	private ArrayList getMountPoints() {
		ArrayList mountPoints = new ArrayList();
		BufferedReader br;
		try {
			Process p = Runtime.getRuntime().exec(mountCommand);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;
			Pattern mntPattern = Pattern.compile(mountPointRegex);
			while((line = br.readLine()) != null) {
				if(!line.equals("")) {
					Matcher mntMatcher = mntPattern.matcher(line);
					if(mntMatcher.find()) {
						if(!line.contains(unsafeMountOption)) {
							String[] tokens = line.split(" ");
							mountPoints.add(tokens[1]);
							EtpLog.debug("MDM - EtpAgentService", line);
						}
					}
				}
			}
			br.close();
			p.destroy();
		} catch(IOException e) {
			EtpLog.error("MDM - EtpAgentService",
				"Fail to obtain message from shell command: " + mountCommand);
		}
		return mountPoints;
	}

	/**
	 * Lists all files under the given path, recursively.
	 *
	 * @param path a root file path.
	 * @return the list of files under the root path.
	 */
	public ArrayList listFiles2(String path) {
		ArrayList queue = new ArrayList();
		ArrayList list = new ArrayList();
		File dir = new File(path);
		if(dir.isDirectory()) {
			queue.add(dir);
		} else {
			list.add(dir);
		}

		while(!queue.isEmpty()) {
			File f = (File) queue.remove(0);
			File[] files = f.listFiles();

			if(files != null) {
				for(int i = 0; i < files.length; i++) {
					if(files[i].isFile()) {
						list.add(files[i]);
						files[i].getName();
					} else {
						queue.add(files[i]);
						files[i].getName();
					}
				}
			}
		}
		return list;
	}

	/**
	 * Lists every mount point recursively with ls and collects entries whose permission string has
	 * s or S in the owner-execute slot. An IOException from exec or reading propagates to the
	 * caller.
	 */
	public ArrayList findWritableFiles() throws IOException {
		ArrayList mntPoints = getMountPoints();
		BufferedReader br;
		ArrayList candidates = new ArrayList();

		for(int i = 0; i < mntPoints.size(); i++) {
			EtpLog.debug("MDM - EtpAgentService", "Path: " + (String) mntPoints.get(i));
			Process p = Runtime.getRuntime().exec("ls -l -a -R " + mntPoints.get(i));
			drainStream(p.getErrorStream());
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			String directory = "";
			String path = "";
			// Header lines from ls -R end in ':', e.g. "/system/bin:" becomes "/system/bin".
			// replace strips every colon in the line, not just the last one.
			Pattern directoryPattern = Pattern.compile("/.*:");
			// Type L, l, D, d or -, then owner r, w, and s/S (setuid), then two more rwx triples,
			// e.g. "-rwsr-xr-x". find() allows the match anywhere in the line.
			Pattern writablePattern = Pattern.compile("[LlDd-][Rr-][Ww-][Ss]([Rr-][Ww-][XxSs-])" +
				"{2}.*");
			Matcher directoryMatcher;
			Matcher writableMatcher;

			while((line = br.readLine()) != null) {
				if (!line.equals("")) {
					directoryMatcher = directoryPattern.matcher(line);
					writableMatcher = writablePattern.matcher(line);

					if(directoryMatcher.find()) {
						directory = line;
						directory = directory.replace(":", "");
					} else if(writableMatcher.find()) {
						String[] tokens = line.split(" ");
						// The last space-separated token is taken as the entry name. Before any
						// header has been seen, directory is "" and the path becomes "/name".
						path = directory + "/" + tokens[tokens.length-1];
						candidates.add(new File(path));
					}
				}
			}
			br.close();
			p.destroy();
		}
		return candidates;
	}

	private void drainStream(final InputStream in) {
		new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[1024];
				try {
					while(in.read(buf) != -1) { }
					in.close();
				} catch(IOException e) { }
			}
		}).start();
	}

	/**
	 * Generates SHA-512 checksum for the files found by findWritableFiles() under the mount
	 * points.
	 *
	 * @return a string message digest
	 */
	private String hashFiles() {
		String resultString = "";
		try {
			ArrayList files = findWritableFiles();
			// The provider is requested by name. If "BC" is not registered,
			// NoSuchProviderException is raised and the result is "".
			MessageDigest md = MessageDigest.getInstance("SHA-512", "BC");
			EtpLog.debug("MDM - EtpAgentService", "Size: " + (files == null ? "NULL" : files.size()));

			while(!files.isEmpty()) {
				File file = (File) files.remove(0);
				if(file.canRead()) {
					// read the file
					InputStream is = new FileInputStream(file);
					byte[] buffer = new byte[1024];
					int read = 0;
					while(true) {
						read = is.read(buffer);
						if(read > 0) {
							md.update(buffer, 0, read);
						}
						if(read == -1) {
							break;
						}
					}
					is.close();
				}
			}
			byte[] messageDigests = md.digest();
			resultString = toHex(messageDigests);
		} catch(NoSuchAlgorithmException e) {
			EtpLog.error("MDM - EtpAgentService",
				"No such checksum generation algorithm: " + e.toString());
		} catch(UnsupportedEncodingException e) {
			EtpLog.error("MDM - EtpAgentService", "Fail to encode a byte array into hex format");
		} catch(NoSuchProviderException e) {
			EtpLog.error("MDM - EtpAgentService", e.toString());
		} catch(IOException e) {
			EtpLog.error("MDM - EtpAgentService",
				"IO exception in generating the checksum for root checking");
			e.printStackTrace();
		}
		return resultString;
	}
	
	/**
	 * Checks if the default.prop file is compromised by examining if ro.debuggable is set to 1 or
	 * ro.secure is set to 0.
	 */
	private void checkDefaultProp() {
		boolean isCompromised = isDefaultPropCompromised();
		SettingsStore.put(service, SettingsScope.LOCAL,
			"com.ixrotix.app.etpsettings.local.is_default_prop_compromised", isCompromised);
	}
	
	/**
	 * Checks if the default.prop file is compromised by examining if ro.debuggable is set to 1 or
	 * ro.secure is set to 0.
	 *
	 * @return true if the file is compromised, false otherwise
	 */
	private boolean isDefaultPropCompromised() {
		File defaultProp = new File(defaultPropPath);
		try {
			FileInputStream fstream = new FileInputStream(defaultProp);
			BufferedInputStream bufInputStream = new BufferedInputStream(fstream);
			DataInputStream inputStream = new DataInputStream(bufInputStream);

			while(true) {
				// available() reaching 0 is the loop's end condition, so reading stops once the
				// stream reports nothing buffered.
				if(inputStream.available() == 0) {
					break;
				}
				String line = inputStream.readLine();
				String[] tokens = line.split("=");
				if(tokens.length == 2) {
					props.put(tokens[0], tokens[1]);
				}
			}

			if(props.containsKey(debuggableKey)) {
				EtpLog.debug("MDM - EtpAgentService", debuggableKey + ": " +
					(String) props.get(debuggableKey));
				if("1".equals(props.get(debuggableKey))) {
					inputStream.close();
					return true;
				}
			}
			if(props.containsKey(roSecureKey)) {
				EtpLog.debug("MDM - EtpAgentService", roSecureKey + ": " +
					(String) props.get(roSecureKey));
				if("0".equals(props.get(roSecureKey))) {
					inputStream.close();
					return true;
				}
			}
			fstream.close();
			bufInputStream.close();
			inputStream.close();
		} catch(FileNotFoundException e) {
			EtpLog.debug("MDM - EtpAgentService", "File not found");
			e.printStackTrace();
		} catch(IOException e) {
			EtpLog.debug("MDM - EtpAgentService", "IO exception");
			e.printStackTrace();
		}
		return false;
	}
}
