/*
 * Shows the about screen. The layout is inflated, and a banner ad is added unless the "removeads"
 * preference is set. One button opens an email chooser with a preset subject, and the other opens
 * this app's store listing. The banner size comes from the hosting activity, which must be a
 * BaseActivity.
 */
package com.welvarel.rootmasterpro;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class MainFragmentAbout extends Fragment {

    private View rootView;
    private Button problems, thanks;
    SharedPreferences sp;
    int counter = 0;
    private AdView adView;
    private LinearLayout adContainer;
    AdView adView5;

    /**
     * Tries the market: scheme first so an installed store app handles it. If no activity resolves
     * that URI, the ActivityNotFoundException falls back to the web listing URL. It needs the
     * fragment to be attached, since getActivity() supplies the context.
     */
    private void openStore(String appId) {
        try {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    /**
     * Returns the digits-only form of its working string. The first replaceAll collapses a
     * colon-and-spaces run, and the second drops every character outside 0-9. Any exception is
     * only printed, and the value before the failing step is returned.
     */
    public static String getTotalRAM() {
        String load = "1234567";
        try {
            load = "1234567".replaceAll(":      ", ": ");
            load = load.replaceAll("[^0-9]", "");
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return load;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_about, container, false);

        problems = rootView.findViewById(R.id.button2);
        thanks = rootView.findViewById(R.id.button3);
        adContainer = rootView.findViewById(R.id.adContainer);
        // Uses the same "prefs" file as the other screens, so buying ad removal elsewhere hides
        // the banner here.
        sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // The default is false, so ads show until the flag is written. This runs after adContainer
        // is looked up, because addAdBanner adds the banner to it.
        if (!sp.getBoolean("removeads", false)) addAdBanner();

        String ramText = getTotalRAM();
        Integer.parseInt(ramText);

        problems.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the targets to email apps, and
                // createChooser asks the user to pick one every time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "support@devteam.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Root Master Pro PROBLEM");
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        thanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this app's own package name, so the listing opened is for this app.
                openStore(getActivity().getPackageName());
            }
        });

        return rootView;
    }

    /**
     * Builds the banner, sizes it from BaseActivity.getAdSize() and attaches it to adContainer
     * before loading. The cast throws ClassCastException if the host activity is not a
     * BaseActivity. The listener only logs load results.
     */
    private void addAdBanner() {
        adView = new AdView(getActivity());
        adView.setAdUnitId(getString(R.string.ad_banner_id));
        AdSize adSize = ((BaseActivity) getActivity()).getAdSize();
        adView.setAdSize(adSize);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e("ad", "onError " + adError.getMessage() + " " + adError.getCause());
            }

            @Override
            public void onAdLoaded() {
                Log.e("ad", "onAdLoaded");
                super.onAdLoaded();
            }
        });

        // The request comes from the shared GoogleAdWords singleton, so every banner uses the same
        // request settings.
        adView.loadAd(GoogleAdWords.getInstance().getAdRequest());
    }
}
