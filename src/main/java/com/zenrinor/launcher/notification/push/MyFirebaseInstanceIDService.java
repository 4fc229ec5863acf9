/*
 * Handles Firebase instance-ID token refresh callbacks: the value read from the FirebaseInstanceId
 * singleton is written to the debug log under the tag MyFirebaseIIDService and then passed to
 * sendRegistrationToServer.
 */
package com.zenrinor.launcher.notification.push;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().d();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        // Does nothing with the token.
    }
}
