package com.zenrinor.launcher.share;

import android.content.Context;

import com.zenrinor.launcher.share.session.ShareSession;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.d;
import io.branch.referral.util.LinkProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes deep links for shared content: setContent names the content (link path, title,
 * description, image), createProperties turns the share parameters into link properties and
 * generateLink reports the link through a LinkCallback.
 */
public class BranchHelper {

    /**
     * Told once about the link of a share, unless the session was cancelled first.
     */
    public static abstract class LinkCallback extends ShareSession {
        public abstract void onLinkCreated(String url);

        public abstract void onLinkError(String error);
    }

    private BranchUniversalObject content;

    public BranchHelper(String path, String title, String description, String imageUrl) {
        setContent(path, title, description, imageUrl);
    }

    public void setContent(String path, String title, String description, String imageUrl) {
        content = new BranchUniversalObject()
                .setCanonicalIdentifier(path)
                .setTitle(title)
                .setContentDescription(description)
                .setContentImageUrl(imageUrl);
    }

    /**
     * "tag", "channel", "feature" and "campaign" fill the link fields of those names; every other
     * key (utm_*, $og_*) becomes a control parameter. Null values are left out.
     */
    public LinkProperties createProperties(HashMap<String, String> parameters) {
        LinkProperties properties = new LinkProperties();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String value = entry.getValue();
            if (value == null) {
                continue;
            }
            switch (entry.getKey()) {
                case "tag":
                    properties.addTag(value);
                    break;
                case "channel":
                    properties.d(value);
                    break;
                case "feature":
                    properties.setFeature(value);
                    break;
                case "campaign":
                    properties.setCampaign(value);
                    break;
                default:
                    properties.addControlParameter(entry.getKey(), value);
                    break;
            }
        }
        return properties;
    }

    public void generateLink(Context context, LinkProperties properties, final LinkCallback callback) {
        content.generateShortUrl(context, properties, new d.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, String error) {
                if (callback.isCancelled()) {
                    return;
                }
                if (url != null) {
                    callback.onLinkCreated(url);
                } else {
                    callback.onLinkError(error);
                }
            }
        });
    }
}
