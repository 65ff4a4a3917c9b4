/*
 * Fills a menu list or grid from two parallel arrays, one label and one drawable resource per
 * position, and reuses recycled row views. The entry count comes from labels alone, so iconIds
 * must be at least as long as labels, or setImageResource's index throws.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.ScreenUtility;

public class SettingsMenuAdapter extends BaseAdapter {

    private Context context;
    private final String[] labels;
    private final int[] iconIds;

    public SettingsMenuAdapter(Context context, String[] labels, int[] iconIds) {
        this.context = context;
        this.iconIds = iconIds;
        this.labels = labels;
    }
    @Override
    public int getCount() {
        return labels.length;
    }
    @Override
    public Object getItem(int position)
    {
        // getItem returns null and getItemId returns 0 for every position, so a click handler must
        // map the position back to labels or iconIds itself.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView;

        // Inflates only when the list has no recycled view to offer. The ScreenUtility cast in
        // this branch requires the context to be an Activity, but only the first time a view is
        // inflated.
        if (convertView == null) {

            // inflate the menu item layout
            itemView = inflater.inflate(R.layout.activity_settings_menu_item, null);

            ScreenUtility screenUtility = new ScreenUtility((Activity)context);
            screenUtility.getHeight();
            screenUtility.getWidth();
            screenUtility.getDM();

        } else {
            itemView = convertView;
        }

        // set label and icon for this position, also on recycled views
        TextView textView = (TextView) itemView.findViewById(R.id.txt_settings_text);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.img_settings_icon);

        textView.setText(labels[position]);
        imageView.setImageResource(iconIds[position]);

        return itemView;
    }


}
