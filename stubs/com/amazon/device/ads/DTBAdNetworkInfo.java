/* Stand-in for the Amazon Publisher Services (APS) SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    private final DTBAdNetwork network;

    public DTBAdNetworkInfo(DTBAdNetwork network) { this.network = network; }

    @Override
    public String toString() { return "DTBAdNetworkInfo{" + network + "}"; }
}
