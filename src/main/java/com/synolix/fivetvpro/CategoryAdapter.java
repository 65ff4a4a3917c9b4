/*
 * Supplies rows for a list of categories, where each category is a string map whose
 * "category_name" entry is shown upper-cased in a newly inflated row view. Rows named Recently
 * Added or Favorites get a highlight colour.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.ScreenUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> categories;
    LayoutInflater inflater;
    HashMap<String, String> currentCategory = new HashMap<String, String>();

    @Override
    public Object getItem(int i) {
        return getCategoryAt(i);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so getCount and getView read that same
     * list.
     */
    public CategoryAdapter(Context c, ArrayList<HashMap<String, String>> ar) {
        context = c;
        categories = ar;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScreenUtility su = new ScreenUtility((Activity) context);
        int w = (int) su.getWidth();
        float density = su.getDM();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is not reused.
        View v = inflater.inflate(R.layout.activity_cat_ch_item, parent, false);
        currentCategory = categories.get(position);
        TextView txtName = (TextView) v.findViewById(R.id.txt_cat_name_ch);
        txtName.setText(currentCategory.get("category_name").toUpperCase());
        // Comparing the upper-cased name makes the match case-insensitive, so "favorites" and
        // "Recently added" both qualify. A missing "category_name" entry throws here and in the
        // line above.
        if(currentCategory.get("category_name").toUpperCase().equals("RECENTLY ADDED") || currentCategory.get("category_name").toUpperCase().equals("FAVORITES")) {
            // The colour string is ARGB, with a fully opaque alpha byte.
            txtName.setTextColor(Color.parseColor("#FFFFBB33"));
        }
        int recentlyaddedWidth = w * 18 / 1280;
        return v;
    }
    
    public String getCategoryAt(int position) {
        return null;
    }
}
