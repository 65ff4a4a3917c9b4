/*
 * Shows a list of category names: each map in items becomes one row, and the text comes from that
 * map's name key.
 */
package com.synolix.fivetvpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> items;

    LayoutInflater inflater;
    HashMap<String, String> currentItem = new HashMap<String, String>();

    public CategoryListAdapter(
            Context context,
            ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItemText returns null for every position and getItemId returns 0, so callers get no
        // row object or id from the adapter and must read items by position themselves.
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView txtCatName;

        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never reused. Passing parent
        // with attachToRoot false keeps the layout parameters from the row XML. A map with no name
        // key gives setText a null, which leaves the row text empty.
        View itemView = inflater.inflate(R.layout.activity_cat_ch_item, parent, false);
        currentItem = items.get(position);

        // Locate the category name TextView
        txtCatName = (TextView) itemView.findViewById(R.id.txt_cat_name_ch);

        // Capture position and set results to the TextViews
        txtCatName.setText(currentItem.get("name"));

        int height  = context.getResources().getDisplayMetrics().heightPixels;
        int width  = context.getResources().getDisplayMetrics().widthPixels;

        return itemView;
    }

    public String getItemText(int position) {return null;}
}
