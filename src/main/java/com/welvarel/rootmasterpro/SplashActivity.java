package com.welvarel.rootmasterpro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends FragmentActivity
{
    SharedPreferences prefs;

    private MaxInterstitialAd interstitialAd;
    private Timer timer;

    private final MaxAdListener adListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(final MaxAd ad) {}

        @Override
        public void onAdHidden(MaxAd ad) {
            openMainActivity();
        }

        @Override
        public void onAdLoadFailed(final String adUnitId, final MaxError e) {
            Log.e("MoPub", "onInterstitialFailed " + e.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            openMainActivity();
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {

        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }
    };

    private void openMainActivity()
    {
        Intent it = new Intent(SplashActivity.this, MainActivity.class);
        it.putExtra("NoAddSplash", "NoAddSplash");
        startActivity(it);
        finish();
    }

    void showInterstitial() {
        Log.e("showInterstitialMethod", "? " + interstitialAd.isReady());
        if (interstitialAd.isReady())
            interstitialAd.showAd();
        else
            openMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        // Instantiate an MaxInterstitialAd object.
        interstitialAd = new MaxInterstitialAd(getString(R.string.applovin_interstitial), this);

        // Set the listener
        interstitialAd.setListener(adListener);

        // Load the interstitial
        interstitialAd.loadAd();

        // After the splash delay, show the ad unless ads were removed
        timer = new Timer();
        timer.schedule(new TimerTask()
                   {
                       @Override
                       public void run() {
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   if (!prefs.getBoolean("removeads", false))
                                       showInterstitial();
                                   else {openMainActivity();}
                               }
                           });
                       }},
                10000);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        interstitialAd.destroy();
        super.onDestroy();
    }
}
