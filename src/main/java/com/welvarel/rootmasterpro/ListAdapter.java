/*
 * Feeds ListItem rows to a ListView using two row layouts. Rows whose text starts with "divider"
 * show as dividers with the marker removed, and the rest show text with a left icon. Each bind
 * sets the row wrapper's height from the item's getCurrentHeight.
 */
package com.welvarel.rootmasterpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<ListItem> {

	private Context context;
	private ArrayList<ListItem> listItems;

	public ListAdapter(Context context, int resource, ArrayList<ListItem> listItems) {
		super(context, resource, listItems);
		this.listItems = listItems;
		this.context = context;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the two values getItemViewType returns, so the ListView only hands back
		// a recycled view of the same layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return listItems.get(position).getText().toString().startsWith("divider") ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder holder;
		ListItem item = listItems.get(position);

		// A new view picks its layout from the item type. A recycled one already has the matching
		// layout and reuses the holder stored in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(item.getText().toString().startsWith("divider"))convertView = inflater.inflate(R.layout.fragment_list_item_divider, null);
			else convertView = inflater.inflate(R.layout.fragment_list_item, null);
			RelativeLayout layout = convertView.findViewById(R.id.text_wrap);
			holder = new ListViewHolder(convertView.findViewById(R.id.text));
			holder.setViewWrap(layout);

		} else {
			holder = (ListViewHolder) convertView.getTag();
		}

		holder.getViewWrap().setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.getCurrentHeight()));
		if(!item.getText().toString().startsWith("divider")){
			holder.getTextView().setText( item.getText());
			holder.getTextView().setCompoundDrawablesWithIntrinsicBounds(item.getDrawable(), 0, 0, 0);
		} else {
			// replace removes every "divider" occurrence, so "dividerSettings" shows as
			// "Settings".
			String text = item.getText().toString().replace("divider", "");
			holder.getTextView().setText( text);
		}

		convertView.setTag(holder);
		// Gives the item a reference to the views currently showing it.
		item.setHolder(holder);
		return convertView;
	}
}
