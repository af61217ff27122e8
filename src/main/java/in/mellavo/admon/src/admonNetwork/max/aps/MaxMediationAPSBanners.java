/*
 * Requests an APS banner bid sized for the device, then loads the given MAX banner view. The bid
 * response or the error is attached to the view as a local extra parameter so MAX can take it into
 * its auction, and the view loads in both cases.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxAdView;

import in.mellavo.common.PSUtil;

public class MaxMediationAPSBanners {
        /**
         * Switched to the tablet slot on tablets and never set back in this class, so one instance
         * keeps the tablet slot after the first call.
         */
        private String amazonBannerAdSlotId = "YOUR_APS_BANNER_SLOT_ID";

        public void getAmazonBannerBids(MaxAdView maxAdView){
            if(PSUtil.isTablet())
            {
                amazonBannerAdSlotId = "YOUR_APS_TABLET_BANNER_SLOT_ID";
            }

            // Phones ask for 320x50; tablets ask for 728x90 under the tablet slot.
            int width = 320;
            int height = 50;
            if(PSUtil.isTablet()){
                width = 728;
                height = 90;
            }
            final DTBAdRequest adLoader = new DTBAdRequest();
            adLoader.setSizes(new DTBAdSize(width, height, amazonBannerAdSlotId));
            Log.d("wordsearchtrip", "max log: amazon log: getting new bids for amazon banner and cleared previous keywords");
            // The callback runs when APS answers; MAX loading waits for it, so a slow bid delays
            // the banner.
            adLoader.loadAd(new DTBAdCallback()
            {
                @Override
                public void onFailure(final AdError adError)
                {
                    Log.d("wordsearchtrip", "max log: amazon log: banner on fail "+adError);
                    // On failure the error is handed to MAX instead, and the banner still loads
                    // without an Amazon bid.
                    maxAdView.setLocalExtraParameter( "amazon_ad_error", adError );
                    maxAdView.loadAd();
                }

                @Override
                public void onSuccess(final DTBAdResponse dtbAdResponse)
                {
                    Log.d("wordsearchtrip", "max log: amazon log: banner on success "+dtbAdResponse);
                    // Pass the Amazon response to MAX SDK
                    maxAdView.setLocalExtraParameter( "amazon_ad_response", dtbAdResponse );
                    maxAdView.loadAd();
                }
            });
        }
}
