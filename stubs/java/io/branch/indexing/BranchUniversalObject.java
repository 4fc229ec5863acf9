// Stand-in for the attribution SDK's shareable content object: the short link is made locally from
// the content and link properties (no server), and handed to the listener on the main thread.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.d;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject {
    /** Host of the locally made short links. */
    public static final String LINK_HOST = "share-link.example";

    private String canonicalIdentifier;
    private String title;
    private String description;
    private String imageUrl;

    public BranchUniversalObject setCanonicalIdentifier(String id) {
        this.canonicalIdentifier = id;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getCanonicalIdentifier() {
        return canonicalIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Makes https://share-link.example/&lt;code&gt;?channel=..&amp;feature=..&amp;campaign=.. where the code
     * is derived from the content id and the link properties; with no content id it reports an error.
     */
    public void generateShortUrl(Context context, LinkProperties properties, final d.BranchLinkCreateListener listener) {
        final String url;
        final String error;
        if (canonicalIdentifier == null || canonicalIdentifier.isEmpty()) {
            url = null;
            error = "No content identifier";
        } else {
            StringBuilder key = new StringBuilder(canonicalIdentifier);
            key.append('|').append(properties.getChannel()).append('|').append(properties.getFeature())
                    .append('|').append(properties.getCampaign());
            for (String tag : properties.getTags()) {
                key.append('|').append(tag);
            }
            // The code is a 32-bit hash of the id and properties in base 36, so the same inputs
            // always give the same link, whereas Branch's server issues its codes.
            String code = Long.toString(key.toString().hashCode() & 0xffffffffL, 36);
            Uri.Builder builder = new Uri.Builder().scheme("https").authority(LINK_HOST).appendPath(code);
            appendIfSet(builder, "channel", properties.getChannel());
            appendIfSet(builder, "feature", properties.getFeature());
            appendIfSet(builder, "campaign", properties.getCampaign());
            for (Map.Entry<String, String> e : properties.getControlParams().entrySet()) {
                if (!e.getKey().startsWith("$")) {
                    appendIfSet(builder, e.getKey(), e.getValue());
                }
            }
            url = builder.build().toString();
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLinkCreate(url, error);
            }
        });
    }

    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
    }
}
