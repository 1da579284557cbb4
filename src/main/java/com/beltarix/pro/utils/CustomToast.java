package com.beltarix.pro.utils;

import android.content.Context;
import android.widget.Toast;

import com.beltarix.pro.R;

/**
 * Hints shown over the system settings screens the app sends the user to.
 */
public class CustomToast {

    /**
     * Shown as the usage-access settings open: tells the user which entry to switch on.
     */
    public static void showUsageAccessToast(Context context) {
        Toast.makeText(context, R.string.usageAccessToast, Toast.LENGTH_LONG).show();
    }
}
