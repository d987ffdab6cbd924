package com.ixrotix.app.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What is done with a number or value picked in ContactPickerDialog.
 */
final class NumberActions {

    /** Hands the value back to the activity's caller as extra "data" and closes the activity. */
    static void returnData(Context context, String value) {
        Intent result = new Intent();
        result.putExtra("data", value);
        Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    /** Places a business call to the number through ixrotix.intent.action.CALL (etptel:). */
    static void useNumber(Context context, String number) {
        Intent intent = new Intent("ixrotix.intent.action.CALL", Uri.fromParts("etptel", number, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
