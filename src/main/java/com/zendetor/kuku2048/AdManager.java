package com.zendetor.kuku2048;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Ad manager serves for pre-loading interstitial ad and keeping it for later use.
 * Double check to see if Ads were preloaded before using it!
 */
public class AdManager {

    /**
     * This field is static, so all AdManager instances share one ad. It stays null until the first
     * AdManager is constructed.
     */
    static InterstitialAd interstitialAd;
    public static boolean adShown=false;


    public AdManager(Context mContext){
        createAd(mContext);
    }

    /**
     * Pre loads ads
     */
    public void loadAd(){
        // Requires createAd to have run first so that interstitialAd is set.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Creates ads
     */
    public void createAd(Context mContext){
        Log.d("TfAdManager", "createAd: "+(interstitialAd==null));
        // The ad is created only once. Each later construction just requests a new load.
        if (interstitialAd==null) {
            interstitialAd = new InterstitialAd(mContext);
            interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }
            });
        }
        loadAd();
    }

    public static InterstitialAd getAd(){
        return interstitialAd;
    }

}
