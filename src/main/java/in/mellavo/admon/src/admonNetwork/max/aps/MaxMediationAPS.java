/*
 * Decides whether Amazon Publisher Services bidding is active and, if it is, registers the APS SDK
 * to bid through AppLovin MAX. Eligible variant lists for banner, interstitial and rewarded
 * formats are parsed from runtime strings into static lists. Each format counts as enabled when
 * the variant MAX reports for it is in that format's list. loadAdmonAPSEligibleVariants must run
 * before init, because with empty lists init returns without registering. The static initDone flag
 * records that registration happened.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;

import in.mellavo.AdsGameSpecific;
import in.mellavo.admon.src.admonNetwork.max.MaxMediationProvider;
import in.mellavo.common.Analytics;
import in.mellavo.common.PSRuntime;

import java.util.ArrayList;
import java.util.List;

public class MaxMediationAPS {
    private static boolean initDone = false;
    /**
     * Static, so every instance reads the same lists; they start empty, which makes every format
     * disabled until the runtime values are loaded.
     */
    private static List<Integer> apsBNEligibleVariants = new ArrayList<Integer>();
    private static List<Integer> apsITEligibleVariants = new ArrayList<Integer>();
    private static List<Integer> apsRVEligibleVariants = new ArrayList<Integer>();

    public void init(Activity activity){
        // Registration is skipped entirely unless at least one ad format has an eligible variant,
        // and initDone then stays false.
        if(!isAmazonAdsEnabled()){
           return;
        }

        // Registers the app with APS, declares MAX as the mediating network and allows MRAID 1.0
        // to 3.0 creatives under the custom policy.
        AdRegistration.getInstance("YOUR_APS_APP_ID", activity);
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo(DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[] {"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM);
        // Set before the test-mode switch, so initDone does not depend on whether testing and
        // logging get enabled.
        initDone = true;
        if(AdsGameSpecific.shouldEnableAPSTestMode())
        {
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }

        Log.d("wordsearchtrip", "amazon log: init done");
    }

    /**
     * Replaces all three lists on each call; a missing or unparseable runtime value leaves that
     * format with an empty or partial list.
     */
    public void loadAdmonAPSEligibleVariants(){
        apsBNEligibleVariants = loadAPSRuntimes("aapsev_bn");
        apsITEligibleVariants = loadAPSRuntimes("aapsev_it");
        apsRVEligibleVariants = loadAPSRuntimes("aapsev_rv");
    }

    // Runtime value is an underscore-separated list of variant numbers; "-1" means none
    private List<Integer> loadAPSRuntimes(String runtime){
        List<Integer> data = new ArrayList<Integer>();
        try{
            String runtimeData = PSRuntime.getRawRuntimeString(runtime);
            if(runtimeData == null || runtimeData.isEmpty())
                return data;
            Log.d("wordsearchtrip", "max log: Checking runtime data aps "+runtimeData);

            // Treated as "no variants" rather than being parsed, so a variant of -1 can never
            // match.
            if(runtimeData.equals("-1")){
                return data;
            }
            // For example "2_5" yields [2, 5].
            String info[] = runtimeData.split("_");
            if(info.length == 0)
                return data;
            for(String s: info){
                // A non-numeric part throws here; the catch keeps the numbers parsed before it, so
                // "2_x_5" gives [2].
                data.add(Integer.parseInt(s));
            }
        }catch (Exception e){
            Analytics.logException(e);
        }

        return data;
    }

    public boolean isAmazonAdsEnabled(){
        // True as soon as any single format is eligible for the current MAX variant.
        return (isAmazonBannerAdsEnabled() || isAmazonVIAdsEnabled() || isAmazonRVAdsEnabled());
    }

    public boolean isAmazonBannerAdsEnabled(){
        return apsBNEligibleVariants.contains(MaxMediationProvider.getMaxBannerVariant());
    }

    public boolean isAmazonVIAdsEnabled(){
        return apsITEligibleVariants.contains(MaxMediationProvider.getMaxInterstitialVariant());
    }

    public boolean isAmazonRVAdsEnabled(){
        return apsRVEligibleVariants.contains(MaxMediationProvider.getMaxVideoVariant());
    }

    /**
     * True only after init has reached registration.
     */
    public boolean getInitDone(){
        return initDone;
    }
}
