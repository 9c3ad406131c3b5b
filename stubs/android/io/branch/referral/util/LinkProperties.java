// Stand-in for the Branch SDK's LinkProperties (deep-link service; not rebuilt).
package io.branch.referral.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** Kept only to be passed along; the local link does not use them. */
public class LinkProperties {
    /**
     * This stub has no alias, tags or duration, which Branch's LinkProperties also carries.
     */
    private final LinkedHashMap<String, String> controlParams = new LinkedHashMap<>();
    private String channel;
    private String feature;
    private String campaign;
    private String stage;

    public LinkProperties setChannel(String channel) {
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

    public LinkProperties setStage(String stage) {
        this.stage = stage;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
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

    public String getStage() {
        return stage;
    }

    public HashMap<String, String> getControlParams() {
        return new LinkedHashMap<>(controlParams);
    }
}
