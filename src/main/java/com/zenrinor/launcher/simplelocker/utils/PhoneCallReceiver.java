package com.zenrinor.launcher.simplelocker.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Broadcast Receiver to handle incoming and outgoing call events
 */

public class PhoneCallReceiver extends BroadcastReceiver {

    /**
     * Is in call or not flag
     */
    public static boolean inCall = false;

    /**
     * OnReceive call back method
     *
     * @param context {@link Context}
     * @param intent  {@link Intent}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {

        // EXTRA_STATE may be absent, in which case no branch matches and the flag stays as it was.
        String callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        // Ringing and off-hook both set the flag and only IDLE clears it, so a call that rings and
        // is then answered counts as one in-call period.
        if (!inCall && TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
            inCall = true;
        } else if (!inCall && TelephonyManager.EXTRA_STATE_OFFHOOK.equals(callState)) {
            inCall = true;
        } else if (inCall && TelephonyManager.EXTRA_STATE_IDLE.equals(callState)) {
            inCall = false;
        }
    }
}
