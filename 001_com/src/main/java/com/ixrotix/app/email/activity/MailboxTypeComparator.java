/*
 * Orders mailbox value arrays by their type entry as text, ignoring case, so "10" sorts before
 * "3"; MailboxLoadTask uses it before its pass over types above 2.
 */
package com.ixrotix.app.email.activity;

import java.util.Comparator;

// sort by the type column as text
class MailboxTypeComparator implements Comparator{

	final MailboxLoadTask loadTask;
	MailboxTypeComparator(MailboxLoadTask loadTask){
		this.loadTask = loadTask;
	}
	@Override
	public int compare(Object arg0, Object arg1) {
		String[] s0 = (String[]) arg0;
		String[] s1 = (String[]) arg1;
		return compareByType(s0, s1);
	}

    public int compareByType(String[] s0, String[] s1) {
        return s0[loadTask.fragment.adapter.typeColumn].compareToIgnoreCase(s1[loadTask.fragment.adapter.typeColumn]);
    }
}
