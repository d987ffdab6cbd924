package com.ixrotix.app.contacts;

import android.content.DialogInterface;
import android.net.Uri;

import ixrotix.util.EtpLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * The vcard file chooser.
 * </p>
 * 
 */
class VcardFileChooser
		implements DialogInterface.OnClickListener,
				DialogInterface.OnMultiChoiceClickListener
{
	final ImportVCardActivity importActivity;

	/**
	 * The set of choosen files.
	 */
	private Set checkedIndices;

	/**
	 * The index of currently selected <em>single</em> file.
	 */
	private int selectedIndex;

	/**
	 * checkedIndices exists only in multiple mode; the other methods tell the modes apart by
	 * whether it is null.
	 */
	public VcardFileChooser(ImportVCardActivity activity, boolean multiple) {
		this.importActivity = activity;
		selectedIndex = 0;
		if (multiple) {
			checkedIndices = new HashSet();
		}
	}

	/**
	 * <p>Handles the positive, negative and normal button click on ImportDialog.</p>
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (checkedIndices != null) {
				// multiple files
				List selectedList = new ArrayList();
				// Selected files are collected in list order, not in the order they were checked.
				int size = importActivity.vcardFileList.size();
				for (int i = 0; i < size; i++) {
					if (checkedIndices.contains(i)) {
						selectedList.add(importActivity.vcardFileList.get(i));
					}
				}
				importActivity.importVCardFiles(selectedList);
			} else {
				// single file
				Uri uri = Uri.parse("file://" +
						((VcardFile) importActivity.vcardFileList.get(selectedIndex)).getCanonicalPath());
				importActivity.importVCard(uri);
			}
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			importActivity.finish();
		} else {
			// list selection
			selectedIndex = which;
			// In multiple mode each tap toggles the index, so a second tap on the same row
			// unchecks it.
			if (checkedIndices != null) {
				if (checkedIndices.contains(which)) {
					checkedIndices.remove(which);
				} else {
					checkedIndices.add(which);
				}
			}
		}
	}

	/**
	 * <p>Handles the toggle button click on ImportDialog (multiple files).</p>
	 */
	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Delegates only when the reported state differs from the tracked one, keeping the set in
		// step with the checkbox.
		if (checkedIndices != null && checkedIndices.contains(which) != isChecked) {
			this.onClick(dialog, which);
		} else {
			// the reported check state does not match the tracked one
			EtpLog.error("ImportVCardActivity",
					String.format("Inconsist state in index %d (%s)", which,
							((VcardFile) importActivity.vcardFileList.get(which)).getCanonicalPath()));
		}
	}
}
