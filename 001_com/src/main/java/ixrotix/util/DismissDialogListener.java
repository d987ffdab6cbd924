package ixrotix.util;

import android.content.DialogInterface;

/**
 * Just a classic dialog dismisser functor
 */
final class DismissDialogListener implements DialogInterface.OnClickListener {  
    /**
     * Any button dismisses the dialog. The button id is ignored.
     */
    public void onClick(DialogInterface dialog, int id) {  
         dialog.dismiss();  
    }  
}
