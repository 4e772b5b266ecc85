package com.welvarel.rootmasterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Inflates a new row for every position and shows that line in the console font taken from the
 * assets.
 */
public class MovieScreenAdapter extends ArrayAdapter<String> {

    int layoutResourceId;
    Context context;

    /**
     * Static and set by each constructor to the list passed in, which is the list this adapter
     * also adds to and clears, so rows read the current console lines.
     */
    static ArrayList<String> lines;

    public MovieScreenAdapter(Context context, int layoutResourceId, ArrayList<String> objects) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        lines = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The context must be an Activity, or the cast throws. No convertView is reused, and the
        // typeface is reloaded on every call.
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(layoutResourceId, parent, false);
        TextView textView = row.findViewById(R.id.text);


        Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "windows_command_prompt.ttf");
        textView.setTypeface(myTypeface);
        textView.setText(lines.get(position));

        return row;
    }
}
