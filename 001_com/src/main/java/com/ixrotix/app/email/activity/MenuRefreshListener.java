/*
 * Callback through which refreshCurrentView asks the shown message page to refresh itself.
 */
package com.ixrotix.app.email.activity;

public interface MenuRefreshListener
{

	public abstract void refresh();
}
