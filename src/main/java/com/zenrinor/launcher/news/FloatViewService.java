/*
 * Service that keeps the news float overlay on screen for as long as it runs. onCreate builds the
 * NewsFloatController and shows its tab, then listens for system dialog closes, screen-off and
 * call state. onDestroy undoes these steps. A ringing call, closed system dialogs and screen off
 * each dismiss the open news page: ringing with the slide-out animation, the other two at once.
 */
package com.zenrinor.launcher.news;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class FloatViewService extends Service {
    private static final String TAG = FloatViewService.class.getSimpleName();

    /**
     * Wraps the service instance; onBind returns a new one for each bind.
     */
    public class LocalBinder extends Binder {
        private FloatViewService service;

        public LocalBinder(FloatViewService service) {
            this.service = service;
        }
    }

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null while the service is alive.
     */
    private static FloatViewService instance = null;
    public NewsFloatController floatView;
    private TelephonyManager telephony;
    private CallStateListener phoneListener;
    private SystemEventReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder(this);
    }

    /**
     * floatView must exist before the receiver and call listener are registered, because both call
     * into it.
     */
    public void onCreate() {
        super.onCreate();
        instance = this;
        floatView = new NewsFloatController(getApplicationContext());
        floatView.showFloatView(true);
        receiver = new SystemEventReceiver();
        receiver.register(getApplicationContext());
        telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener = new CallStateListener();
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Call callbacks stop before the windows are removed; the receiver is unregistered right
     * after.
     */
    public void onDestroy() {
        telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        floatView.removeViews();
        receiver.unregister(getApplicationContext());
        instance = null;
        super.onDestroy();
    }

    /**
     * Keeps Service's default return value, and with it the default restart behaviour.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    private class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // state: TelephonyManager.CALL_STATE_IDLE; CALL_STATE_RINGING; CALL_STATE_OFFHOOK
            switch (state) {
                // Ringing packs the news page away with the slide-out animation; idle and off-hook
                // are ignored.
                case TelephonyManager.CALL_STATE_RINGING:
                    floatView.removeNewsView(true, false);
                    break;
            }
        }
    }

    class SystemEventReceiver extends BroadcastReceiver {

        /**
         * Guards unregister so that a second call, or one made before register, does not reach
         * unregisterReceiver.
         */
        private boolean registered = false;

        public void register(Context context) {
            IntentFilter filter3 = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            IntentFilter filter4 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // One receiver is registered under two filters; a single unregisterReceiver call
            // removes both registrations.
            context.registerReceiver(this, filter3);
            context.registerReceiver(this, filter4);
            registered = true;
        }

        public void unregister(Context context) {
            if (registered) {
                registered = false;
                context.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions remove the page without animation. With force false, an open drawer is
            // closed and removal still continues.
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                floatView.removeNewsView(false, false);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                floatView.removeNewsView(false, false);
            }
        }
    }
}
