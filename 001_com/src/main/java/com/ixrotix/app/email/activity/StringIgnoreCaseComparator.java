/*
 * Comparator that orders strings with compareToIgnoreCase, so "abc" equals "ABC" and "a" sorts
 * before "B"; the held fragment plays no part.
 */
package com.ixrotix.app.email.activity;

import java.util.Comparator;

class StringIgnoreCaseComparator implements Comparator<String> {
		final MessageListFragment fragment;


		StringIgnoreCaseComparator(MessageListFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int compare(String lhs, String rhs) {
			return compareIgnoreCase(lhs, rhs);
		}

		public int compareIgnoreCase(String lhs, String rhs) {
			return lhs.compareToIgnoreCase(rhs);
		}
	}
