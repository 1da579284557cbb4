/*
 * Dialog built with cancelable set to false, so the user cannot cancel it.
 */
package com.beltarix.pro.favouriteTools.appLocker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class PasswordWindow extends Dialog
{
    protected PasswordWindow(Context context) {
        super(context, false, (DialogInterface.OnCancelListener) null);
    }
}
