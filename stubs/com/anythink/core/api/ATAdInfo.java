// Stand-in for TopOn's ATAdInfo: the facts of one filled ad.
package com.anythink.core.api;

public class ATAdInfo {
    private final double ecpm;
    private final int networkFirmId;
    private final String networkPlacementId;
    private final String showId;

    public ATAdInfo(double ecpm, int networkFirmId, String networkPlacementId, String showId) {
        this.ecpm = ecpm;
        this.networkFirmId = networkFirmId;
        this.networkPlacementId = networkPlacementId;
        this.showId = showId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public String getShowId() {
        return showId;
    }
}
