/*
 * Holds one expandable row's styled text and its icon resource, plus the state inherited from
 * AelvListItem.
 */
package com.welvarel.rootmasterpro;

import android.text.SpannableString;

import com.leocardz.aelv.library.AelvListItem;

public class ListItem extends AelvListItem {

	private SpannableString text;
	private int drawable;

	public ListItem(SpannableString text) {
		this.text = text;
		// New items start with the down drawable; MainFragment swaps it after each toggle.
		this.drawable = R.drawable.down;
	}

	public int getDrawable() {
		return drawable;
	}

	public SpannableString getText() {
		return text;
	}

	public void setDrawable(int drawable) {
		this.drawable = drawable;
	}

	public void setText(SpannableString text) {
		this.text = text;
	}
}
