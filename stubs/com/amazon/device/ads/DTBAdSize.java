/* Stand-in for the Amazon Publisher Services (APS) SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.amazon.device.ads;

public class DTBAdSize {
    private final int width;
    private final int height;
    private final String slotUUID;

    public DTBAdSize(int width, int height, String slotUUID) {
        this.width = width;
        this.height = height;
        this.slotUUID = slotUUID;
    }

    /** A video slot. */
    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUUID) { super(width, height, slotUUID); }
    }

    @Override
    public String toString() {
        return (this instanceof DTBVideo ? "video " : "") + width + "x" + height + " slot " + slotUUID;
    }
}
