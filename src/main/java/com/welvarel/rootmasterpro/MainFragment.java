/*
 * Builds the screen for the mode selected by MainActivity.pos: a bar graph, an activate button, an
 * optional ad banner and an expandable list of mode texts. Each text is styled, laid out in a
 * measuring TextView, and added with a height taken from that measurement, one text at a time. The
 * activate button either starts a purchase for paid modes 6 to 8 not yet bought, or asks for
 * confirmation and then opens MovieScreen.
 */
package com.welvarel.rootmasterpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.echo.holographlibrary.BarGraph;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.leocardz.aelv.library.Aelv;
import com.leocardz.aelv.library.AelvCustomAction;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

public class MainFragment extends Fragment{
	/**
	 * Being static, this refers to the button of the most recently created MainFragment.
	 */
	public static Button activate;
	MaterialDialog mMaterialDialog = null;
	private BarGraph barGraph;
	private SpannableString span;
	private ArrayList<ListItem> listItems;
	private TextView measureText;
	private View v;
	private ListAdapter adapter;
	private SharedPreferences sp;
	private AdView adView;
	private LinearLayout adContainer;

	private void addListItems(final Context context) {
		TypedArray a = context.getResources().obtainTypedArray(R.array.mode_texts);
		// MainActivity.pos indexes mode_texts; a missing entry yields 0 and no items are added.
		final int id = a.getResourceId(MainActivity.pos, 0);
		if (id > 0) {
			final String[] values = context.getResources().getStringArray(id);
			measureTexts(context, values, 0);

		}
		// Returns the TypedArray for reuse, so it must not be read after this line.
		a.recycle();
	}

	public static int convertDiptoPix(int dip, Context context) {
		// Adding 0.5 rounds to the nearest pixel: 20 dp at density 1.33 is 26.6 + 0.5, truncated
		// to 27 instead of 26.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private void measureTexts(final Context context, final String[] values, final int index) {
		int foot = 0;
		int space = 0;
		// The first line is styled as a title. For "Title\nBody\nNote", space is 5, so characters
		// 0 to 5 get the larger superscript style.
		if (values[index].indexOf("\n") > 0) {
			space = values[index].indexOf("\n", 0);
		}
		span = new SpannableString(values[index]);
		span.setSpan(new RelativeSizeSpan(1.1f), 0, space, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new SuperscriptSpan(), 0, space, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Text from a second newline onward is shrunk. In the same example foot is 10, so "\nNote"
		// is drawn at 85%.
		foot = values[index].indexOf("\n", space + 1);
		if (foot > space) {
			span.setSpan(new RelativeSizeSpan(0.85f), foot, values[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Everything from the first "Warning" onward is red, unless the string starts with it,
		// where indexOf gives 0 and the test fails.
		foot = values[index].indexOf("Warning", 0);
		if (foot > 0) {
			span.setSpan(new ForegroundColorSpan(Color.RED), foot, values[index].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		measureText.setText(span);
		// Wait for the text to be laid out so its measured height can size the list item
		measureText.postDelayed(new Runnable() {
			public void run() {
				ListItem item = new ListItem(span);
				// getHeight is valid here only because this runs after measureText has laid out
				// the new span.
				item.setUp(MainFragment.convertDiptoPix(40, context), MainFragment.convertDiptoPix(20, context) + measureText.getHeight(), false);
				listItems.add(item);

				adapter.notifyDataSetChanged();
				// The next text is started from inside this runnable because measureText and span
				// are shared, and setting another text before the height is read would measure the
				// wrong string.
				if (index < values.length - 1) {
					measureTexts(context, values, index + 1);
				}
			}
		}, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_main, container, false);

		setHasOptionsMenu(true);

		adContainer = v.findViewById(R.id.adContainer);
		sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		if (!sp.getBoolean("removeads", false)) addAdBanner();

		barGraph = v.findViewById(R.id.bargraph);
		barGraph.setBars(BarFunctions.initBar(getActivity()));
		activate = v.findViewById(R.id.activate);
		measureText = v.findViewById(R.id.measureText);

		activate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// pos shifted by one gives the mode number. Modes 6, 7 and 8 are paid and map to
				// the speed, battery and stability products.
				int mode = MainActivity.pos - 1;
				if (mode == 6 && !sp.getBoolean("bigspeed", false)) {
					if (MainActivity.inAppBilling.isInitialized()) {
						MainActivity.inAppBilling.launchBillingFlow("com.welvarel.rootmasterpro.speed");
					} else {
						Toast.makeText(getActivity(), "Try it later or update Google Play Services", Toast.LENGTH_LONG).show();
					}
				}
				else if (mode == 7 && !sp.getBoolean("bigbattery", false)) {
					if (MainActivity.inAppBilling.isInitialized()) {
						MainActivity.inAppBilling.launchBillingFlow("com.welvarel.rootmasterpro.battery");
					} else {
						Toast.makeText(getActivity(), "Try it later or update Google Play Services", Toast.LENGTH_LONG).show();
					}
				}
				else if (mode == 8 && !sp.getBoolean("bigstability", false)) {
					if (MainActivity.inAppBilling.isInitialized()) {
						MainActivity.inAppBilling.launchBillingFlow("com.welvarel.rootmasterpro.stability");
					} else {
						Toast.makeText(getActivity(), "Try it later or update Google Play Services", Toast.LENGTH_LONG).show();
					}
				} else {

					// Free or already bought modes ask for confirmation. Yes opens MovieScreen
					// with no transition animation and closes the dialog.
					mMaterialDialog = new MaterialDialog(getActivity())
							.setTitle(getActivity().getResources().getString(R.string.cont))
							.setMessage(getActivity().getResources().getString(R.string.setting))
							.setPositiveButton(getActivity().getResources().getString(R.string.yes), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), MovieScreen.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
									getActivity().startActivity(intent);
									mMaterialDialog.dismiss();
								}
							})
							.setNegativeButton(getActivity().getResources().getString(R.string.no), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mMaterialDialog.dismiss();
								}
							});
					mMaterialDialog.show();
				}
			}
		});


		int mode = MainActivity.pos - 1;

		// Each paid mode shares a color with a free one: 2 and 6 are light blue, 3 and 7 are
		// green, and all others are purple red.
		if (mode == 2 || mode == 6) {
			activate.setBackgroundColor(getResources().getColor(R.color.light_blue));
		} else if (mode == 3 || mode == 7) {
			activate.setBackgroundColor(getResources().getColor(R.color.green_light));
		} else {
			activate.setBackgroundColor(getResources().getColor(R.color.purple_red));
		}

		// Paid modes not yet bought show the unlock label; other modes keep the layout's label.
		if (mode == 6 && !sp.getBoolean("bigspeed", false)) {
			activate.setText(getActivity().getResources().getString(R.string.unlock_mode));
		} else if (mode == 7 && !sp.getBoolean("bigbattery", false)) {
			activate.setText(getActivity().getResources().getString(R.string.unlock_mode));
		} else if (mode == 8 && !sp.getBoolean("bigstability", false)) {
			activate.setText(getActivity().getResources().getString(R.string.unlock_mode));
		}

		final ListView lv = v.findViewById(R.id.list);
		listItems = new ArrayList<ListItem>();

		// addListItems only posts its work, so the runnables run after onCreateView returns, and
		// adapter, assigned below, is already set when notifyDataSetChanged is called.
		addListItems(getActivity());

		adapter = new ListAdapter(getActivity(), R.layout.fragment_list_item, listItems);
		lv.setAdapter(adapter);
		// When a toggle ends, the row icon switches to up or down according to isOpen.
		final Aelv aelv = new Aelv(true, 200, listItems, lv, adapter, new AelvCustomAction() {

			@Override
			public void onEndAnimation(int position) {
				ListItem item = listItems.get(position);
				item.setDrawable(item.isOpen() ? R.drawable.up : R.drawable.down);
			}
		});

		lv.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				aelv.toggle(view, position);
			}
		});
		// Starts the bar animation for the current mode 200 ms after the view is created.
		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				BarFunctions.animateBars(MainActivity.pos, 1000, barGraph, getActivity(), false);
			}
		}, 200);


		return v;

	}


	/**
	 * Builds a banner sized by the host BaseActivity and adds it to adContainer. It logs load
	 * results and requests an ad built by GoogleAdWords.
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
		adView.loadAd(GoogleAdWords.getInstance().getAdRequest());
	}

}
