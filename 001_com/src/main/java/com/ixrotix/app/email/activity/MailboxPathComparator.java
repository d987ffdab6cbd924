/*
 * Orders mailbox value arrays by their fullPath entry, ignoring case, for MailboxLoadTask's passes
 * over type 0, 1 and 2 rows; "archive^a" sorts before "Archive^b".
 */
package com.ixrotix.app.email.activity;

import java.util.Comparator;

// sort by full path, ignoring case
class MailboxPathComparator implements Comparator{

	final MailboxLoadTask loadTask;
	MailboxPathComparator(MailboxLoadTask loadTask){
		this.loadTask = loadTask;
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		String[] s0 = (String[]) arg0;
		String[] s1 = (String[]) arg1;
		return compareByFullPath(s0, s1);
	}

    public int compareByFullPath(String[] s0, String[] s1) {
        return s0[loadTask.fragment.adapter.fullPathColumn].compareToIgnoreCase(s1[loadTask.fragment.adapter.fullPathColumn]);
    }

}
