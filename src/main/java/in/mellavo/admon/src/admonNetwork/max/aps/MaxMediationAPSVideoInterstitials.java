/*
 * Requests an APS video bid for interstitials only on the first call for this instance, then loads
 * the MAX interstitial with the bid response or error attached as a local extra parameter. Every
 * later call skips APS and only reloads the MAX interstitial.
 */
package in.mellavo.admon.src.admonNetwork.max.aps;

import android.util.Log;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class MaxMediationAPSVideoInterstitials {
  /**
   * Per instance: creating a new instance of this class brings back the one-time Amazon bid
   * request.
   */
  private boolean initialLoadDone = false;
  // Amazon bids are requested only for the first load; later loads go straight to MAX
  public void getAmazonVideoInterstitialBids(MaxInterstitialAd maxVideoInterstitialAd){
    if(!initialLoadDone){
      // Flipped before the asynchronous request, so a second call made while the bid is pending
      // goes straight to MAX.
      initialLoadDone = true;
      final DTBAdRequest adLoader = new DTBAdRequest();
      // Asks for a 320x480 video bid for the interstitial slot.
      adLoader.setSizes(new DTBAdSize.DTBVideo(320, 480, "YOUR_APS_VI_SLOT_ID"));
      Log.d("wordsearchtrip", "max log: amazon log: getting new bids for amazon interstitial");
      adLoader.loadAd(new DTBAdCallback()
      {
        @Override
        public void onFailure(final AdError adError)
        {
          Log.d("wordsearchtrip", "max log: amazon log: vi on fail "+adError);
          // A failed bid does not block the interstitial; the error is passed to MAX and loading
          // continues.
          maxVideoInterstitialAd.setLocalExtraParameter( "amazon_ad_error", adError );
          maxVideoInterstitialAd.loadAd();
        }

        @Override
        public void onSuccess(final DTBAdResponse dtbAdResponse)
        {
          Log.d("wordsearchtrip", "max log: amazon log: vi on success "+dtbAdResponse);
          // Pass the Amazon response to MAX SDK
          maxVideoInterstitialAd.setLocalExtraParameter( "amazon_ad_response", dtbAdResponse );
          maxVideoInterstitialAd.loadAd();
        }
      });
    }else{
      // Later loads skip Amazon bidding and rely on MAX alone.
      maxVideoInterstitialAd.loadAd();
    }
  }
}
