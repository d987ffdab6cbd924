/*
 * Holds a filter choice and renders it through toString as an SQL condition that callers append to
 * a base selection, hence the leading " AND ". The useCounts flag picks between conversation count
 * columns and per-message columns for the same filter type.
 */
package com.ixrotix.app.email.activity;

class MailFilter {
	private int filterType;
	private boolean useCounts;
	private String extraClause;

	public MailFilter() {
		this(0, true);
	}

	public MailFilter(int filterCriteria, boolean useCountField) {
		filterType = filterCriteria;
		useCounts = useCountField;
	}

	/**
	 * Copying keeps the type and the extra clause but always switches to per-message columns.
	 */
	public MailFilter(MailFilter otherFilter) {
		this.filterType = otherFilter.getFilterType();
		this.useCounts = false;
		this.extraClause = otherFilter.getExtraClause();
	}

	public int getFilterType() {
		return filterType;
	}

	public void setUseCounts(boolean useCountField) {
		useCounts = useCountField;
	}

	public void setFilterType(int filterCriteria) {
		filterType = filterCriteria;
	}

	public void setExtraClause(String extraClause) {
		this.extraClause = extraClause;
	}

	public String getExtraClause() {
		return extraClause;
	}

	@Override
	public String toString() {
		// Example: type 2 gives " AND flagFavoriteCount > 0" with counts and " AND flagFavorite =
		// 1" without. Type 4 with a null clause, and types not listed such as the default 0, give
		// an empty string.
		if (useCounts) {
			switch (filterType) {
				case 1 :
					return " AND unreadCount > 0";
				case 2 :
					return " AND flagFavoriteCount > 0";
				case 3 :
					return " AND importantMailCount > 0";
				case 4 :
					return extraClause != null ? " AND " + extraClause : "";
				default :
					return "";
			}
		} else {
			switch (filterType) {
				case 1 :
					return " AND flagRead = 0";
				case 2 :
					return " AND flagFavorite = 1";
				case 3 :
					return " AND importance = 2";
				case 4 :
					return extraClause != null ? " AND " + extraClause : "";
				default :
					return "";
			}
		}
	}
}
