/*
 * Moves the given set of message ids to the target looked up by the clicked name, passing the
 * stored flag and false to moveSelection, then dismisses the dialog.
 */
package com.ixrotix.app.email.activity;

import android.content.DialogInterface;

import java.util.Map;
import java.util.Set;

class MultiChoiceAccountListener implements DialogInterface.OnClickListener {
		final MessageListFragment fragment;
		final Set ids;
		final Map nameToId;
		final CharSequence[] names;
		final boolean flag;

		MultiChoiceAccountListener(MessageListFragment messageListFragment, Set set, Map nameToId, CharSequence[] sequence, boolean z) {
			super();
			fragment = messageListFragment;
			ids = set;
			this.nameToId = nameToId;
			names = sequence;
			flag = z;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each listed name must be a key of nameToId, or the unboxing has no value.
			fragment.moveSelection(ids, ((Long) nameToId.get(this.names[which])).longValue(), flag, false);
			dialog.dismiss();
		}
	}
