// Stand-in for TopOn's AdError: why a load failed.
package com.anythink.core.api;

public class AdError {
    private final String desc;

    public AdError(String desc) {
        this.desc = desc;
    }

    /**
     * Returns only desc; TopOn's own also includes codes and network details.
     */
    public String printStackTrace() {
        return desc;
    }
}
