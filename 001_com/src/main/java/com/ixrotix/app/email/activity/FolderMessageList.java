package com.ixrotix.app.email.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import ixrotix.app.Activity;

/**
 * Wrapper activity which opens the account given by a content://accounts/ URI.
 */
public class FolderMessageList extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new FolderMessageCleanupTask(this).execute();
	}

	final void openAccountFromUri()
	{
		if(UpgradeAccounts.startUpgradeIfNeeded(this))
			return;

		Uri uri = getIntent().getData();
		if (uri != null && "content".equals(uri.getScheme()) && "accounts".equals(uri.getAuthority()))
		{
			String accountUuid = uri.getPath();
			// For a path "/abc" this yields "abc"; a bare "/" becomes empty and is skipped below.
			if (accountUuid.length() > 0)
			{
				// strip the leading slash
				accountUuid = accountUuid.substring(1);
			}
			if (!TextUtils.isEmpty(accountUuid))
			{
				MessageListFragment.openAccountUri(this, accountUuid);
			}
		}
	}
}
