/*
 * Dialog button listener that cancels the dialog it belongs to.
 */
package ixrotix.app;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
