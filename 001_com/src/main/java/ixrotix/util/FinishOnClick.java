/*
 * Dialog button listener that finishes its activity on any click, whatever button index arrives.
 */
package ixrotix.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClick implements DialogInterface.OnClickListener
{
    final Activity activity;

    FinishOnClick(Activity activity)
    {
        this.activity= activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i)
    {
        this.activity.finish();
    }
}
