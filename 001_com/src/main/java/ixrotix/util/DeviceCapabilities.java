/*
 * Reports SMS and voice capability by reading the platform's internal boolean resources through
 * reflection. requireSmsCapable uses that check to block an activity with a dialog when SMS is
 * missing.
 */
package ixrotix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;

import com.ixrotix.EtpStrings;

public class DeviceCapabilities
{
    public static boolean isSmsCapable()
    {
        boolean capable= true;
        try
        {
            // Any failure in the reflective lookup, such as an absent class or field, is printed
            // and leaves the default true, so the device counts as capable.
            Class<?> cls= Class.forName("com.android.internal.R$bool");
            capable= Resources.getSystem().getBoolean(cls.getField("config_sms_capable").getInt(cls));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return capable;
    }

    public static boolean isVoiceCapable()
    {
        boolean capable= true;
        try
        {
            Class<?> cls= Class.forName("com.android.internal.R$bool");
            capable= Resources.getSystem().getBoolean(cls.getField("config_voice_capable").getInt(cls));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return capable;
    }

    public static boolean requireSmsCapable(Activity activity)
    {
        if(isSmsCapable())
        {
            return true;
        }
        // The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
        // The method returns false at once, before the user answers.
        AlertDialog.Builder builder= new AlertDialog.Builder(activity);
        builder.setMessage(EtpStrings.smsNotSupportedMessage).setCancelable(false).setPositiveButton(EtpStrings.okButton, new FinishOnClick(activity));
        builder.create().show();
        return false;
    }
}
