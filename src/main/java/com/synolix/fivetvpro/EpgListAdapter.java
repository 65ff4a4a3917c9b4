/*
 * Shows a programme guide as a list. Each map in items becomes a row with its title, a
 * start-to-end time line and a description.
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

public class EpgListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> items;
    LayoutInflater inflater;
    HashMap<String, String> currentItem = new HashMap<String, String>();

    public EpgListAdapter(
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
        // getItemText returns null for every position and every id is 0, so callers must read
        // items by position to find a programme.
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView txtEpgTitle, txtEpgTime, txtEpgDesc;

        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on each call and convertView is never reused.
        View itemView = inflater.inflate(R.layout.activity_player_epg_list_item, parent, false);

        currentItem = items.get(position);


        // Locate the TextViews
        txtEpgTitle = (TextView) itemView.findViewById(R.id.txt_epg_title);
        txtEpgTime = (TextView) itemView.findViewById(R.id.txt_epg_time);
        txtEpgDesc = (TextView) itemView.findViewById(R.id.txt_epg_desc);

        // Capture position and set results to the TextViews
        txtEpgTitle.setText(currentItem.get("title"));
        // The time line joins the raw start and end strings with a dash, so 20:00 and 21:00 show
        // as 20:00 - 21:00. No parsing or formatting happens, and a missing value appears as the
        // text null.
        txtEpgTime.setText(currentItem.get("start")+" - "+currentItem.get("end"));
        txtEpgDesc.setText(currentItem.get("description"));

        // Selected so a marquee description can scroll
        txtEpgDesc.setSelected(true);

        return itemView;
    }

    public String getItemText(int position) {return null;}
}
