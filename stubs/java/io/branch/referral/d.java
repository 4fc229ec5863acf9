// Stand-in for the attribution SDK's session object (the code calls it by its shipped letter names):
// the instance is made locally and user events are only kept and logged.
package io.branch.referral;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class d {
    private static d instance;
    public final List<String> events = new ArrayList<>();
    final Context context;

    private d(Context context) {
        this.context = context;
    }

    /** Initialises the SDK for the application (automatic instance). */
    public static synchronized d c(Context context) {
        if (instance == null) {
            instance = new d(context.getApplicationContext());
        }
        return instance;
    }

    /** The instance, made on first use. */
    public static d a(Context context) {
        return c(context);
    }

    /** Records a user event. */
    public void a(String event) {
        events.add(event);
        Log.d("Branch", event);
    }

    /** Receives a generated link, or an error text when none could be made. */
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, String error);
    }
}
