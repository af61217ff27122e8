/*
 * Requests an APS rewarded-video bid only on the first call for this instance, then loads the MAX
 * rewarded ad with the bid response or error attached as a local extra parameter. Every later call
 * loads the MAX ad directly without asking APS again.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxRewardedAd;

public class MaxMediationAPSRewardedVideos {
  /**
   * Per instance: a new instance of this class requests an Amazon bid once more.
   */
  private boolean initialLoadDone = false;
  // Amazon bids are requested only for the first load; later loads go straight to MAX
  public void getAmazonRewardedVideoBids(MaxRewardedAd maxRewardedAd){
    if(!initialLoadDone){
      // Set before the request is sent, so a failed bid still counts as the one initial attempt.
      initialLoadDone = true;
      final DTBAdRequest adLoader = new DTBAdRequest();
      // Asks for a 320x480 video bid for the rewarded slot.
      adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_RV_SLOT_ID"));
      Log.d("wordsearchtrip", "max log: amazon log: getting new bids for amazon reward video");
      adLoader.loadAd(new DTBAdCallback()
      {
        @Override
        public void onFailure(final AdError adError)
        {
          Log.d("wordsearchtrip", "max log: amazon log: rv on fail "+adError);
          // The ad still loads after a failed bid; MAX receives the error in place of a response.
          maxRewardedAd.setLocalExtraParameter( "amazon_ad_error", adError );
          maxRewardedAd.loadAd();
        }

        @Override
        public void onSuccess(final DTBAdResponse dtbAdResponse)
        {
          Log.d("wordsearchtrip", "max log: amazon log: rv on success "+dtbAdResponse);
          // Pass the Amazon response to MAX SDK
          maxRewardedAd.setLocalExtraParameter( "amazon_ad_response", dtbAdResponse );
          maxRewardedAd.loadAd();
        }
      });
    }else{
      // Later reloads carry no new Amazon bid; any extra parameter set earlier is whatever the MAX
      // ad object kept.
      maxRewardedAd.loadAd();
    }
  }
}
