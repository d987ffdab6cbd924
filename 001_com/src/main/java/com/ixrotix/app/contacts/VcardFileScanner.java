package com.ixrotix.app.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;

import ixrotix.util.EtpLog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

/**
 * <p>
 * Scans VCard files.
 * </p>
 * 
 */
class VcardFileScanner extends Thread implements DialogInterface.OnCancelListener,
		DialogInterface.OnClickListener
{
	final ImportVCardActivity importActivity;

	/**
	 * The set of visited canonical paths, used to skip files already seen.
	 */
	private Set visitedPaths;

	/**
	 * The wake lock held while scanning vcard files.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * {@code true} if the scanning operation is cancelled.
	 */
	private volatile boolean cancelled = false;

	/**
	 * A root directory to scan.
	 */
	private File rootDir;

	/**
	 * {@code true} if failed due to IOException while reading files.
	 */
	private boolean ioFailed = false;

	/**
	 * Creates the wake lock without acquiring it; run() holds it only for the duration of the
	 * scan.
	 */
	public VcardFileScanner(ImportVCardActivity activity, File rootDir) {
		super();
		importActivity = activity;
		this.rootDir = rootDir;
		visitedPaths = new HashSet();
		PowerManager pm = (PowerManager)
				activity.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK |
				PowerManager.ON_AFTER_RELEASE,
				"ImportVCardActivity");
	}

	/**
	 * The list is replaced with a fresh Vector before scanning and set to null on cancel. Exactly
	 * one outcome follows: I/O error dialog, finish, no-file dialog, or the selection dialog.
	 */
	@Override
	public void run() {
		importActivity.vcardFileList = new Vector();
		try {
			wakeLock.acquire();
			scanDirectory(rootDir);
		} catch (ScanCancelledException e) {
			cancelled = true;
		} catch (IOException e) {
			ioFailed = true;
		} finally {
			// Released in finally, so the lock is dropped whether the scan completes, is cancelled
			// or fails.
			wakeLock.release();
		}

		if (cancelled) {
			importActivity.vcardFileList = null;
		}
		importActivity.progressDialog.dismiss();
		importActivity.progressDialog = null;

		// An I/O failure takes precedence when both flags are set.
		if (ioFailed) {
			importActivity.showDialog(new MessageDialog(importActivity,
					ViewIds.ioErrorDialog));
		} else if (cancelled) {
			importActivity.finish();
		} else if (importActivity.vcardFileList.size() == 0) {
			importActivity.showDialog(new MessageDialog(importActivity,
					ViewIds.noVCardFileDialog));
		} else {
			importActivity.showVCardFileSelectDialog();
		}
	}

	/**
	 * <p>
	 * Scans directory and sub-directories, and creates a list of VCard files.
	 * </p>
	 */
	private void scanDirectory(File current)
			throws ScanCancelledException, IOException {
		// Cancellation is checked on entry and before each file, so a cancel stops the scan within
		// one entry.
		if (cancelled) {
			throw new ScanCancelledException(this);
		}

		File[] dmp = current.listFiles();
		// A null listing skips this directory with a warning and is not treated as a failure.
		if (dmp == null) {
			EtpLog.warn("ImportVCardActivity",
					"listFiles() returned null (directory: " + current + ")");	
			return;
		}
		for (File file : current.listFiles()) {
			if (cancelled) {
				throw new ScanCancelledException(this);
			}

			// Canonical paths resolve links, so a link back to an ancestor is already visited and
			// cannot recurse forever. An IOException here aborts the whole scan.
			final String canonicalPath = file.getCanonicalPath();

			// Skip duplicates
			if (visitedPaths.contains(canonicalPath)) {
				continue;
			}
			visitedPaths.add(canonicalPath);

			if (file.isDirectory()) {
				scanDirectory(file);
			} else if (canonicalPath.toLowerCase().endsWith(".vcf") &&
					file.canRead()) {
				String id = file.getName();
				VcardFile vcard = new VcardFile(id, canonicalPath, file.lastModified());
				importActivity.vcardFileList.add(vcard);
			}
		}
	}

	/**
	 * <p>Handles the cancel button click in progress.</p>
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		// Only sets the flag; the scan thread stops at its next check.
		cancelled = true;
	}

	/**
	 * <p>Handles the negative button click in progress.</p>
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			cancelled = true;
		}
	}
}
