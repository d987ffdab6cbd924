/*
 * Closes the dialog whose button was clicked; used by showPrefixedErrorDialog.
 */
package ixrotix.util;

import android.content.DialogInterface;

final class DismissDialogListener2 implements DialogInterface.OnClickListener {  
    public void onClick(DialogInterface dialog, int id) {  
         dialog.dismiss();  
    }  
}
