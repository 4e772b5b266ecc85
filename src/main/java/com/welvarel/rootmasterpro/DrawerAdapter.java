/*
 * Builds each navigation drawer row from a DrawerItem array, inflating a fresh row on every call.
 * The header row also hosts the bar graph: it fills the graph with zeroed bars, animates them
 * toward the levels of MainActivity.active, and stores the graph in a static field for other code.
 * Section-title rows lose their icon and turn grey.
 */
package com.welvarel.rootmasterpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.holographlibrary.BarGraph;

/**
 * Rows of the navigation drawer. The header row (position 0) also shows the bar graph of the
 * active mode, kept in barGraph for the drawer callbacks; positions 2, 6 and 10 are section titles.
 */
public class DrawerAdapter extends ArrayAdapter<DrawerItem> {

    /**
     * Replaced each time the header row is built, so it points at the newest graph.
     */
    public static BarGraph barGraph;

    private Context context;
    private int layoutResourceId;
    private DrawerItem[] data;

    public DrawerAdapter(Context context, int layoutResourceId, DrawerItem[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = ((Activity) context).getLayoutInflater().inflate(layoutResourceId, parent, false);
        ImageView icon = row.findViewById(R.id.drawerIcon);
        TextView name = row.findViewById(R.id.drawerName);
        DrawerItem item = data[position];

        name.setText(item.name);
        if (position == 0) {
            barGraph = row.findViewById(R.id.bargraph);
            barGraph.setVisibility(View.VISIBLE);
            barGraph.setBars(BarFunctions.initBar(context));
            // initBar starts every bar at 0, so this grows them over 600 ms.
            BarFunctions.animateBars(MainActivity.active, 600, barGraph, context, false);
        }
        if (position == 2 || position == 6 || position == 10) {
            icon.setVisibility(View.GONE);
            name.setTextColor(Color.GRAY);
        } else if (item.icon != 0) {
            icon.setImageResource(item.icon);
        }
        return row;
    }
}
