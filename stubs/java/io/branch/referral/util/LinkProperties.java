// Stand-in for the attribution SDK's link properties (tags, channel, feature, campaign and control
// parameters of a deep link); d(String) is the channel setter under its shipped letter name.
package io.branch.referral.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LinkProperties {
    private final List<String> tags = new ArrayList<>();
    private final Map<String, String> controlParams = new LinkedHashMap<>();
    private String channel;
    private String feature;
    private String campaign;

    public LinkProperties addTag(String tag) {
        if (tag != null) {
            tags.add(tag);
        }
        return this;
    }

    /** Sets the channel. */
    public LinkProperties d(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties setCampaign(String campaign) {
        this.campaign = campaign;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public List<String> getTags() {
        return tags;
    }

    public String getChannel() {
        return channel;
    }

    public String getFeature() {
        return feature;
    }

    public String getCampaign() {
        return campaign;
    }

    public Map<String, String> getControlParams() {
        return controlParams;
    }
}
