/*
 * Hosts both the file browser and a single upload, chosen by intent extras. In upload mode it
 * takes the token from the intent, or else from stored settings, and starts one BoxFileController
 * upload. That upload reports to an UploadHandler bound to this activity, and no layout is set. In
 * browse mode it pushes FilesListFragment instances onto the back stack, each tagged
 * "current_fragment" plus its stack index, and it removes entries from folderIds and folderNames
 * in step with every pop. The picking modes end by returning a result to the caller.
 */
package com.ixrotix.app.files;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrotix.app.files.ext.box.BoxFileController;
import com.ixrotix.app.files.settings.FilesSettingsActivity;

import ixrotix.app.FragmentActivity;
import ixrotix.data.SettingsStore;
import ixrotix.util.ActivityRegistry;
import ixrotix.util.AnalyticsTracker;
import ixrotix.util.ScreenPaths;

import java.util.ArrayList;

public class FilesListActivity extends FragmentActivity implements ActionBar.OnNavigationListener, View.OnClickListener {

	/**
	 * When true, updateActionBar shows the custom title view; when false, it switches to list
	 * navigation with breadcrumbs built from currentPath.
	 */
	public boolean showCustomTitle = true;
	public boolean isPickingAttachment = false;
	public boolean isPickingFolder = false;
	public boolean isUploading = false;
	/**
	 * Slash-separated path that buildBreadcrumbs splits, so it must be non-null whenever
	 * showCustomTitle is false.
	 */
	public String currentPath;

	private FrameLayout fragmentContainer;
	private LinearLayout selectFolderButton;
	private LinearLayout bottomBar;
	private Button refreshButton;
	private FilesListFragment currentFragment;

	private ArrayList selectedItems = new ArrayList();
	private String token;
	/**
	 * Parallel lists kept at equal length: popBackStackTo and onBackPressed always remove the last
	 * element of both together.
	 */
	private ArrayList folderIds = new ArrayList();
	private ArrayList folderNames = new ArrayList();

	/**
	 * Set only in upload mode; CancelListener cancels through it when cancelableTask is non-null.
	 */
	ixrotix.file.api.FileController uploader;
	ixrotix.file.api.FileItem cancelableTask;
	/**
	 * UploadHandler replaces this dialog when an upload starts; the instance built in onCreate
	 * only carries the cancel listener.
	 */
	ProgressDialog progressDialog;
	DialogInterface.OnCancelListener cancelListener = new CancelListener(this);

	/**
	 * Built during field initialization, before onCreate, and passed to the uploader so that its
	 * status messages are handled on the thread that created the activity.
	 */
	private Handler handler = new UploadHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityRegistry.addActivity("files", this);

		progressDialog = new ProgressDialog(this);
		progressDialog.setOnCancelListener(cancelListener);

		// Get the intent's information
		Intent calledIntent = getIntent();
		isPickingAttachment = calledIntent.getBooleanExtra("is_picking_attachment", false);
		isPickingFolder = calledIntent.getBooleanExtra("is_picking_folder_for_upload", false);
		isUploading = calledIntent.getBooleanExtra("is_uploading", false);
		selectedItems = new ArrayList();
		folderIds = new ArrayList();
		folderNames = new ArrayList();
		token = calledIntent.getStringExtra("token");
		// An empty token ends the activity at once. A null token passes this check and is filled
		// from stored settings only in upload mode.
		if ("".equals(token)) {
			showErrorAndFinish();
			return;
		}

		if (isUploading) {
			Log.d("ETPFilesListActivity", "Uploading...");
			long folderId;
			String filename;

			Uri u = calledIntent.getData();
			folderId = calledIntent.getLongExtra("folder_id", 0);
			if (token == null) {
				token = SettingsStore.getString(getBaseContext(), "com.ixrotix.app.files.box_token", "");
			}
			if ("".equals(token)) {
				showErrorAndFinish();
				return;
			}
			filename = calledIntent.getStringExtra("filename");

			Log.d("ETPFilesListActivity", "Token set: " + (token != null));

			uploader = new BoxFileController(getBaseContext(), token);

			Log.d("ETPFilesListActivity", "Source File Uri: " + u);
			Log.d("ETPFilesListActivity", "File name: " + filename);

			// Uploads one file. The folder id is sent as a decimal string, so a missing extra
			// becomes "0".
			uploader.uploadFiles(Long.toString(folderId), new Uri[] {u}, new String[] {filename}, handler);

		} else {
			Log.d("ETPFilesListActivity", "Not uploading");

			setContentView(LayoutIds.filesListLayout);

			selectFolderButton = (LinearLayout) findViewById(ViewIds.selectFolderButton);
			bottomBar = (LinearLayout) findViewById(ViewIds.bottomBar);
			// The bar starts hidden; showBottomBar and hideBottomBar toggle it later.
			bottomBar.setVisibility(LinearLayout.GONE);

			refreshButton = (Button) findViewById(ViewIds.refreshButton);
			refreshButton.setOnClickListener(this);

			TextView title = (TextView) findViewById(ViewIds.listTitle);
			title.setText(getString(AppResources.filesTitle));

			fragmentContainer = (FrameLayout) findViewById(ViewIds.fragmentContainer);

			// The select-folder button appears only when a folder is being picked for an upload.
			if (isPickingFolder) {
				selectFolderButton.setVisibility(LinearLayout.VISIBLE);
				selectFolderButton.setOnClickListener(this);
			} else {
				selectFolderButton.setVisibility(LinearLayout.GONE);
			}

			setupActionBar();

			// Replacing a null state with an empty Bundle lets showFragment query it. With no
			// current_path there, a fragment is added only when none is already tagged at the top
			// of the stack.
			if (savedInstanceState == null) {
				savedInstanceState = new Bundle();
			}

			showFragment(savedInstanceState);
		}
	}

	@Override
	public void onDestroy() {
		ActivityRegistry.removeActivity("files", this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				// Only a RESULT_OK carrying from_delink sends the user back to the welcome screen
				// and closes this list; all other results are ignored.
				if (data.getBooleanExtra("from_delink", false)) {
					Intent authIntent = new Intent(FilesListActivity.this, WelcomeActivity.class);
					startActivity(authIntent);
					finish();
				}
			}
		}
	}

	private void showErrorAndFinish() {
		Toast.makeText(getApplicationContext(), getResources().getString(AppResources.noTokenMessage), Toast.LENGTH_SHORT).show();
		finish();
	}

	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			bar.setDisplayShowHomeEnabled(true);
			bar.setBackgroundDrawable(getResources().getDrawable(IdsMisc.idResource));
			updateActionBar();
		}
	}

	/**
	 * Handle the visibility of the custom titlebar and the spinner
	 */
	public void updateActionBar() {
		ActionBar bar = getSupportActionBar();

		if (bar != null) {
			if (showCustomTitle) {
				bar.setDisplayShowTitleEnabled(false);
				// Standard mode shows the custom title view. The else branch instead shows a
				// spinner of breadcrumbs with the home-as-up arrow.
				bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				bar.setCustomView(LayoutIds.actionBarCustomView);
			} else {
				bar.setDisplayShowTitleEnabled(false);
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
				bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

				// Breadcrumbs are rebuilt from currentPath on each call, with the deepest folder
				// at position 0 and the root label last.
				BreadcrumbAdapter listAdapter = new BreadcrumbAdapter(FilesListActivity.this, FilesListActivity.this, LayoutIds.navigationItemLayout, buildBreadcrumbs(currentPath));
				bar.setListNavigationCallbacks(listAdapter, this);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(IdsFlag.idResource, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		if (id == ViewIds.refreshMenuItem) {
			refreshFragment();
		} else if (id == android.R.id.home) {
			// Home pops every entry but the bottom one: with 4 entries, 3 pops leave the root
			// list.
			popBackStackTo(getSupportFragmentManager().getBackStackEntryCount() - 1);
		} else if (id == ViewIds.settingsMenuItem) {
			Intent intent = new Intent(FilesListActivity.this, FilesSettingsActivity.class);
			startActivityForResult(intent, 200);
		}
		return true;
	}

	/**
	 * Pops entryCount back-stack entries immediately, one at a time. It then drops the same number
	 * of trailing folder ids and names, stopping early if the lists run out. Selecting breadcrumb
	 * position 2 therefore pops two fragments and removes two folders, because position 0 is the
	 * current folder.
	 */
	private void popBackStackTo(int entryCount) {
		FragmentManager manager = getSupportFragmentManager();
		for (int i = 0; i < entryCount; i++) {
			manager.popBackStackImmediate();
		}

		// The loop stops once folderIds is empty; folderNames is assumed to be the same length.
		for (int i = entryCount; i > 0 && folderIds.size() > 0; i--) {
			folderIds.remove(folderIds.size() - 1);
			folderNames.remove(folderNames.size() - 1);
		}
	}

	private void refreshFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// The top fragment's tag ends in count - 1 because showFragment tags each new fragment
		// with the count before its entry is added.
		FilesListFragment fragment = (FilesListFragment) manager.findFragmentByTag("current_fragment" + (manager.getBackStackEntryCount() - 1));
		fragment.loadFiles();
	}

	void hideBottomBar() {
		bottomBar.setVisibility(LinearLayout.GONE);
	}

	@Override
	public void onBackPressed() {
		Log.d("ETPFilesListActivity", "on back pressed");
		FragmentManager manager = getSupportFragmentManager();

		// With one entry left, Back closes the activity instead of popping to an empty container.
		if (manager.getBackStackEntryCount() == 1) {
			Log.d("ETPFilesListActivity", "last fragment");
			finish();
		} else {
			super.onBackPressed();
			Log.d("ETPFilesListActivity", "Count: " + manager.getBackStackEntryCount());
			Log.d("ETPFilesListActivity", "Refreshing..................");
			// Removes one trailing folder id and name per pop, and skips this when the list is
			// already empty.
			if (folderIds.size() - 1 >= 0) {
				folderIds.remove(folderIds.size() - 1);
				folderNames.remove(folderNames.size() - 1);
			}
		}
	}

	public void showBottomBar() {
		bottomBar.setVisibility(LinearLayout.VISIBLE);
	}

	public void showFragment(Bundle intentExtras) {
		FragmentManager manager = getSupportFragmentManager();
		currentFragment = (FilesListFragment) manager.findFragmentByTag("current_fragment" + (manager.getBackStackEntryCount() - 1));

		// A new fragment is pushed when none is found or when the extras name a current_path, so
		// opening a folder always adds a back-stack entry.
		if (currentFragment == null || intentExtras.getString("current_path") != null) {
			currentFragment = FilesListFragment.newInstance();
			currentFragment.setArguments(intentExtras);
			currentFragment.setRetainInstance(true);

			FragmentTransaction transaction = manager.beginTransaction();
			transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
			// The tag uses the count before this commit: with 2 entries it is "current_fragment2",
			// which becomes the top index once this entry is added.
			transaction.replace(ViewIds.fragmentContainer, currentFragment, "current_fragment" + manager.getBackStackEntryCount());
			transaction.show(currentFragment);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}

	/**
	 * Splits the path on "/" and returns its segments from deepest to shallowest, then the root
	 * label. "/".split("/") gives an empty array, so ignoreFolders is 0 and the loop never reaches
	 * index 0. For "/a/b" the split is ["", "a", "b"], which gives ["b", "a", root].
	 */
	private ArrayList buildBreadcrumbs(String currentFolder) {
		Log.d("ETPFilesListActivity", "Path: " + currentFolder);
		ArrayList breadcrumbs = new ArrayList();

		String rootFolder = "/";
		String[] ignorePath = rootFolder.split("/");

		int ignoreFolders = ignorePath.length;

		String[] folders = currentFolder.split("/");
		for (int i = (folders.length - 1); i > ignoreFolders; i--) {
			breadcrumbs.add(folders[i]);
		}

		breadcrumbs.add(getResources().getString(AppResources.rootName));
		return breadcrumbs;
	}

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The breadcrumb position doubles as the number of entries to pop, since the current
		// folder is listed first.
		popBackStackTo(itemPosition);

		return true;
	}

	public void finishWithResult(Intent data) {
		// Logs the attachment page view before returning the picked data and closing.
		AnalyticsTracker.trackPageView(this, ScreenPaths.filesAddAttachmentPath);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.selectFolderButton) {
			AnalyticsTracker.trackPageView(this, ScreenPaths.filesUploadPath);
			FragmentManager manager = getSupportFragmentManager();
			FilesListFragment current = (FilesListFragment) manager.findFragmentByTag("current_fragment" + (manager.getBackStackEntryCount() - 1));
			Intent result = new Intent();
			Log.d("ETPFilesListActivity", "Token set: " + (token != null));
			result.putExtra("token", token);
			// Reads the top fragment's path ids at index folderIds.size() - 1 and parses that
			// string to a long. It sends 0 when the fragment's list is empty, which relies on both
			// lists lining up in length.
			result.putExtra("is_picking_folder_for_upload", current.getPathIds().size() > 0 ? Long.parseLong((String) current.getPathIds().get(folderIds.size() - 1)) : 0L);
			setResult(RESULT_OK, result);
			finish();
		} else if (id == ViewIds.refreshButton) {
			refreshFragment();
		}
	}

	public String getToken() {
		return token;
	}

	public ArrayList getFolderIds() {
		return folderIds;
	}

	public ArrayList getFolderNames() {
		return folderNames;
	}

}
