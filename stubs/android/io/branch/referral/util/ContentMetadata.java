// Stand-in for the Branch SDK's ContentMetadata (deep-link service; not rebuilt).
package io.branch.referral.util;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ContentMetadata {
    private final LinkedHashMap<String, String> customMetadata = new LinkedHashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }

    public HashMap<String, String> getCustomMetadata() {
        return new LinkedHashMap<>(customMetadata);
    }
}
