/*
 * Ensures a Box token is stored before opening FilesListActivity. With no saved token it starts
 * BoxAuthentication and, on success, persists the returned token. It then opens the file list in
 * one of three modes taken from the launching Intent: pick an attachment, pick an upload folder,
 * or browse. In the two picking modes it waits for the list's result and passes it back to its own
 * caller before finishing.
 */
package com.ixrotix.app.files.ext.box;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixrotix.app.files.FilesListActivity;
import com.ixrotix.app.files.R;
import com.ixrotix.app.files.ext.box.ui.BoxAuthentication;

import ixrotix.app.Activity;
import ixrotix.data.SettingsScope;
import ixrotix.data.SettingsStore;

public class FilesAuthenticationForBox extends Activity {

    private boolean fromAttachment;
    private boolean selectFolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check whether authentication is for picking an attachment or an upload folder
        fromAttachment = getIntent().getBooleanExtra("is_picking_attachment", false);
        selectFolder = getIntent().getBooleanExtra("is_picking_folder_for_upload", false);

        // An empty string marks an unlinked account; onActivityResult writes the same key after a
        // successful link.
        token = SettingsStore.getString(getBaseContext(), "com.ixrotix.app.files.box_token", "");

        if (token.equals("")) {
            // let the user link a Box account
            Intent linkIntent = new Intent(FilesAuthenticationForBox.this, BoxAuthentication.class);
            linkIntent.putExtra("api_key", "YOUR_BOX_API_KEY");
            // Request code 100 is the one matched in onActivityResult for the link result.
            startActivityForResult(linkIntent, 100);
        } else {
            openFilesList();
        }

    }

    /**
     * Declared after onCreate but still an ordinary instance field, set either from settings or
     * from the link result.
     */
    private String token;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            // BoxAuthentication returns 1 when linked and 2 on a token error
            if (resultCode == 1) {
                token = data.getStringExtra("token");
                // Stored with PERSISTENT scope, so later launches find the token and skip the link
                // step.
                SettingsStore.put(getBaseContext(), SettingsScope.PERSISTENT, "com.ixrotix.app.files.box_token", token);
                openFilesList();
            } else if (resultCode == 2) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.files_provider_error_token), Toast.LENGTH_LONG).show();
                // finish the connector since an error happened
                finish();
            } else {
                finish();
            }
        } else if(requestCode == 11 && resultCode == RESULT_OK && data != null) {
            Intent i = new Intent();
            i.setData(data.getData());
            setResult(RESULT_OK, i);
            finish();
        } else if (requestCode == 12 && resultCode == RESULT_OK) {
            Intent i = new Intent();
            // The folder id comes back under the same key name as the boolean flag, but read as a
            // long with 0 as its default.
            i.putExtra("is_picking_folder_for_upload", data.getLongExtra("is_picking_folder_for_upload", 0L));
            setResult(RESULT_OK,i);
            finish();
        } else {
            finish();
        }
    }

    private void openFilesList() {
        Intent intent = new Intent(FilesAuthenticationForBox.this, FilesListActivity.class);

        intent.putExtra("token", token);

        // If both flags are set, attachment picking takes priority and uses request 11.
        if (fromAttachment) {
            // picking an attachment
            intent.putExtra("is_picking_attachment", fromAttachment);
            startActivityForResult(intent, 11);
        } else if (selectFolder) {
            // picking a folder to upload to
            intent.putExtra("is_picking_folder_for_upload", selectFolder);
            startActivityForResult(intent, 12);
        } else {
            // plain browsing
            startActivity(intent);
            // Browsing finishes this activity at once, so going back from the list skips it.
            finish();
        }
    }
}
