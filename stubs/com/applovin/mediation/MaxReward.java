/* Stand-in for the AppLovin MAX SDK (not served on Maven Central): only the members this project calls; no network, unpaid. */
package com.applovin.mediation;

public class MaxReward {
    private final String label;
    private final int amount;

    public MaxReward(String label, int amount) { this.label = label; this.amount = amount; }

    public String getLabel() { return label; }

    public int getAmount() { return amount; }

    @Override
    public String toString() { return "MaxReward{" + amount + " " + label + "}"; }
}
