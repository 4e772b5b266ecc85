/*
 * Shows the tutorial for the mode in MainActivity.pos as an expandable list. Each string in the
 * mode's array is styled and set into a measuring TextView. Its laid-out height is then read in a
 * posted task to size a ListItem. Items are appended one at a time, because each task starts the
 * measurement of the next string. The Aelv helper shares listItems and the adapter, animates
 * opening and closing on a tap, and swaps the arrow drawable when an animation ends.
 */
package com.welvarel.rootmasterpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.leocardz.aelv.library.Aelv;
import com.leocardz.aelv.library.AelvCustomAction;

import java.util.ArrayList;

public class MainFragmentTutorial extends Fragment {

    private View rootView;
    SharedPreferences sp;
    private TextView measureText;
    private ListAdapter adapter;
    private ArrayList<ListItem> listItems;
    private SpannableString span;

    private AdView adView;
    private LinearLayout adContainer;

    private void addListItems(final Context context) {
        // mode_texts is an array whose entries reference other string arrays; the mode index picks
        // which one to show.
        TypedArray typedArray = context.getResources().obtainTypedArray(R.array.mode_texts);

        // display tutorial for the current mode
        int index = MainActivity.pos;
        // If the entry at this index is not a resource reference, getResourceId returns 0, and
        // getStringArray(0) throws Resources.NotFoundException.
        String[] textArray = context.getResources().getStringArray(typedArray.getResourceId(index, 0));
        // Only the first index is passed; measureTexts chains through the rest of the array
        // itself.
        int listItemIndex = 0;

        measureTexts(context, textArray, listItemIndex);

        // The TypedArray is recycled here, after the string array has been read, because it must
        // not be used once recycled.
        typedArray.recycle();
    }

    /**
     * The header runs up to the first newline and the small tail starts at the second. For
     * "Title\nBody\nNote", endHead is 5 and endText is 10. Characters 0–5 get 1.1x size and
     * superscript, and 10 to the end get 0.8x. With no newline, or one at position 0, endHead is 0
     * and the header spans are empty.
     */
    private void measureTexts(final Context context, final String[] textArray, final int index) {
        int endHead = textArray[index].indexOf("\n")>0 ? textArray[index].indexOf("\n", 0) : 0;
        span = new SpannableString(textArray[index]);
        // larger header
        span.setSpan(new RelativeSizeSpan(1.1f), 0, endHead, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // as superscript
        span.setSpan(new SuperscriptSpan(), 0, endHead, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // smaller text if present
        int endText = textArray[index].indexOf("\n", endHead+1);
        if(endText > endHead)
            span.setSpan(new RelativeSizeSpan(0.8f), endText, textArray[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        measureText.setText(span);
        // Posting, even with zero delay, defers the height read to a later turn of the main
        // thread. By then the new text has had a chance to be laid out, so getHeight reflects it
        // rather than the previous string.
        measureText.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This reads the span field, which is safe only because the next measureTexts
                // call, which replaces it, is made further down inside this same task. One
                // measurement is in flight at a time.
                ListItem listItem = new ListItem(span);
                // divider or text size
                if(span.toString().startsWith("divider")) listItem.setUp(measureText.getHeight()+5, measureText.getHeight()+5, false);
                else listItem.setUp(MainFragment.convertDiptoPix(40, context),
                        MainFragment.convertDiptoPix(20, context) + measureText.getHeight(), false);

                listItems.add(listItem);
                // The adapter is created in onCreateView after addListItems returns. It is
                // non-null here only because this task runs later, after onCreateView has
                // finished.
                adapter.notifyDataSetChanged();
                // Recursion stops at the last array index, so each string becomes exactly one list
                // item, in order.
                if (index < textArray.length - 1)
                    measureTexts(context, textArray, index + 1);
            }
        }, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        adContainer = rootView.findViewById(R.id.adContainer);

        sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Ad removal uses the same shared "prefs" flag as the other screens. adContainer is looked
        // up first because addAdBanner adds the banner to it.
        if (!sp.getBoolean("removeads", false)) addAdBanner();

        // measuring height of a single item
        measureText = rootView.findViewById(R.id.measureText);

        // init list view, its content, its adapter and the animation listener
        final ListView listView = rootView.findViewById(R.id.list);
        listItems = new ArrayList<>();
        // This must run before the adapter exists, but it only schedules work; items arrive
        // through posted tasks that use the adapter afterwards.
        addListItems(getActivity());
        adapter = new ListAdapter(getActivity(), R.layout.fragment_list_item, listItems);
        listView.setAdapter(adapter);
        // Aelv holds the same listItems list and adapter, so items added later by measureTexts are
        // animated too.
        final Aelv aelv = new Aelv(true, 200, listItems, listView, adapter,
                new AelvCustomAction() {
                    @Override
                    public void onEndAnimation(int position) {
                        ListItem listItem = listItems.get(position);
                        // After the animation ends, the arrow is set from the item's new state: up
                        // when open, down when closed.
                        listItem.setDrawable(listItem.isOpen() ? R.drawable.up : R.drawable.down);
                    }
                });

        // list item click action
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row view and its position are handed to Aelv, which opens or closes
                // that item.
                aelv.toggle(view, position);
            }
        });

        return rootView;
    }

    /**
     * Same banner setup as the about screen. It requires adContainer to be set, and the host
     * activity to be a BaseActivity for the size.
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

        // The request comes from the shared GoogleAdWords singleton.
        adView.loadAd(GoogleAdWords.getInstance().getAdRequest());
    }
}
