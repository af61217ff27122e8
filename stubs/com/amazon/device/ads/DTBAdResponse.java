/* Stand-in for the Amazon Publisher Services (APS) SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.amazon.device.ads;

import java.util.List;

public class DTBAdResponse {
    private final List<DTBAdSize> sizes;

    DTBAdResponse(List<DTBAdSize> sizes) { this.sizes = sizes; }

    @Override
    public String toString() { return "DTBAdResponse{bid for " + sizes + "}"; }
}
