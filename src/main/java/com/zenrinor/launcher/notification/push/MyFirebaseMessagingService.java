/*
 * Turns each incoming Firebase message into a PushNotification and posts it, downloading a remote
 * large icon first when the message names one. onMessageReceived chooses the path, and
 * fetchIconAndShow runs the download through Volley. Both the success and the error callback end
 * in showNotification, so a failed download still shows the notification, only without the bitmap.
 * A receive event is logged for every message, whether it is shown or not.
 */
package com.zenrinor.launcher.notification.push;

import android.graphics.Bitmap;

import com.zenrinor.analytics.EventTracker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.zenrinor.launcher.util.NetworkHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(PushNotification notification) {
        showNotification(notification, null);
    }
    private void showNotification(PushNotification notification, Bitmap largeIcon) {
        if(largeIcon != null) {
            notification.setLargeIcon(largeIcon);
        }
        notification.show();
    }

    private void fetchIconAndShow(final PushNotification notification){
        String url = notification.getIconUrl();

        // Max width and height of 0 ask Volley not to scale the image; the callbacks run after
        // this method returns, so the notification appears only once the download has finished or
        // failed.
        ImageRequest imageRequest = new ImageRequest(url,new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                showNotification(notification, bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showNotification(notification);
            }
        });
        // One request queue is shared by every fetch.
        RequestQueue queue = NetworkHelper.getRequestQueue(this);
        queue.add(imageRequest);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushNotification notification = new PushNotification(this, message);
        // An id of 0 means PushMessage knows no such click action, or none was sent, so such
        // messages are tracked below but never displayed.
        if (notification.getNotificationId() > 0) {
            if (notification.hasRemoteIcon()) {
                fetchIconAndShow(notification);
            } else {
                showNotification(notification);
            }
        }
        EventTracker.sendEvent("notification", notification.getMessageId(),
                "receive");
    }
}
