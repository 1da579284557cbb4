/*
 * Handles phone-state broadcasts that carry an incoming number, reading the call state and number
 * from the intent extras. When the state is ringing, the state is mapped to the telephony
 * constant, and the number goes to processState, which writes it to the debug log. The fields keep
 * the values from the latest broadcast this receiver instance handled.
 */
package com.beltarix.pro.favouriteTools.callBlocker.processIncomingCall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import timber.log.Timber;

public class PhoneStateReceiver extends BroadcastReceiver {
    private Context context;
    private int state;
    private String phoneState;
    private String phoneNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Timber.tag("PhoneStateRecv").d("onReceive: *****");
        if (intent.hasExtra(TelephonyManager.EXTRA_INCOMING_NUMBER) && intent.getExtras() != null) {
            phoneState = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            phoneNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A broadcast without a readable number is ignored, so processState runs only when a
            // number is present.
            if (phoneNumber != null) {
                if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING))
                    state = TelephonyManager.CALL_STATE_RINGING;
                processState(state, phoneNumber);
            }
        }
    }

    private void processState(int state, String number) {
        Timber.tag("PhoneStateRecv").d("processState: number = "+number);
    }

}
