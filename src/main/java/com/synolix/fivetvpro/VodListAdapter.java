/*
 * Binds series rows to poster tiles in ChannelListActivity's static channelGrid and, from inside
 * getView, installs the grid's click handler. Each tile is sized from the screen width, titled in
 * upper case and given a cover loaded by Picasso, falling back to the bundled xciptv_vod drawable
 * when no cover is known. A click sets Config.WHICH_CAT to SERIES and opens SeriesActivity,
 * passing the row's descriptive fields as extras. The grid must be assigned and the context must
 * be an Activity before the first getView call.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.ScreenUtility;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class VodListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> items;
    LayoutInflater inflater;
    /**
     * Overwritten for every row drawn and reloaded by the click handler from items by the clicked
     * position, so no value carries over between calls.
     */
    HashMap<String, String> currentItem = new HashMap<String, String>();
    DatabaseHelper dbHelper;
    UserAccount userInfo;
    SharedPreferences prefs;

    public VodListAdapter(
            Context context,
            ArrayList<HashMap<String, String>> items) {
        this.context = context;
        // Kept by reference, so changes the caller makes to the list are seen by the next
        // getCount; notifyDataSetChanged makes the grid redraw them.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // getItemText returns null for every position, so getItem yields null; the click handler
        // reads items directly.
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the click handler goes by position only.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView txtName;
        ImageView imgFlag;

        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A fresh tile is inflated on each call; convertView is never reused.
        View itemView = inflater.inflate(R.layout.activity_vod_item, parent, false);

        currentItem = items.get(position);


        // Locate the title TextView
        txtName = (TextView) itemView.findViewById(R.id.txt_channel_name_list);

        // Locate the cover ImageView
        imgFlag = (ImageView) itemView.findViewById(R.id.img_ch);

        // This line and the later setText from NAME_KEY_LIVE both call toUpperCase, so a row needs
        // non-null values under both keys or it throws NullPointerException. The later text is the
        // one shown.
        txtName.setText(currentItem.get(ChannelListActivity.NAME_KEY_SERIES).toUpperCase());
        // The cast requires the adapter's context to be an Activity; any other Context throws
        // ClassCastException.
        ScreenUtility screenUtility = new ScreenUtility((Activity)context);
        screenUtility.getHeight();
        int w = (int)(screenUtility.getWidth());
        float d = screenUtility.getDM();
        // Poster-shaped cover (height 1.5 x width) sized from the screen width
        double W = (int)(w*0.75)/6.1;
        FrameLayout.LayoutParams lp;
        lp = (FrameLayout.LayoutParams)imgFlag.getLayoutParams();
        // Width and height are truncated to whole numbers before being multiplied by d. Example: w
        // 1920 gives 1440 / 6.1 = 236.07. The width is 236 × 1.5 = 354, and the height is
        // (int)(236.07 × 1.5) = 354, times 1.5 = 531 pixels at d 1.5.
        int imgWidth = (int) ((int) W * d);
        lp.width = imgWidth;
        lp.height = (int) ((int) (W * 1.5) * d);
        // Margins are zeroed, whereas the channel tiles reserve bottom space for the name under
        // the icon.
        lp.setMargins(0,0,0,0);
        imgFlag.setLayoutParams(lp);

        // The title takes the cover's width; its height is left as the row layout defines it.
        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)txtName.getLayoutParams();
        lp1.width = imgWidth;
        txtName.setLayoutParams(lp1);

        txtName.setLayoutParams(lp1);

        // Capture position and set results to the TextViews
        txtName.setText(currentItem.get(ChannelListActivity.NAME_KEY_LIVE).toUpperCase());

        // Capture position and set results to the ImageView
        if (currentItem.get(ChannelListActivity.COVER_KEY).equals("")) {
            // An empty cover field shows the bundled xciptv_vod drawable. The field must be
            // non-null for the equals call.
            Picasso.get().load(R.drawable.xciptv_vod).fit().into(imgFlag);
        } else {
            final String imagePath = currentItem.get(ChannelListActivity.COVER_KEY);
            // A remote cover shows xciptv_vod while it loads and again if the load fails. fit()
            // waits until the view has been measured and then resizes the image to its bounds.
            Picasso.get()
                    .load(imagePath)
                    .placeholder(R.drawable.xciptv_vod)
                    .error(R.drawable.xciptv_vod)
                    .fit()
                    .into(imgFlag);
        }

        // Replaced with an equivalent listener on every getView call. It looks the row up by the
        // clicked position, so it does not matter which row's getView installed it.
        ChannelListActivity.channelGrid.setOnItemClickListener(new
                                                                       AdapterView.OnItemClickListener() {

                                                                           @Override
                                                                           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                                               prefs = context.getSharedPreferences(
                                                                                       Config.BUNDLE_ID, Context.MODE_PRIVATE);
                                                                               dbHelper = new DatabaseHelper(context);
                                                                               userInfo = dbHelper.getUserAccount();
                                                                               // Sets the shared Config.WHICH_CAT before opening
                                                                               // SeriesActivity. EpisodeListAdapter sets the same
                                                                               // value when an episode is played, and
                                                                               // ChannelListAdapter's click branches do not match
                                                                               // it.
                                                                               Config.WHICH_CAT = "SERIES";
                                                                               currentItem = items.get(position);
                                                                               Intent i = new Intent(context, SeriesActivity.class);

                                                                               // SeriesActivity receives the row's fields as
                                                                               // separate string extras. A key missing from the map
                                                                               // yields a null extra rather than an error.
                                                                               i.putExtra("name", currentItem.get(ChannelListActivity.NAME_KEY_SERIES));
                                                                               i.putExtra("cover", currentItem.get(ChannelListActivity.COVER_KEY));
                                                                               i.putExtra("backdrop_path", currentItem.get("backdrop_path"));
                                                                               i.putExtra("series_id", currentItem.get(ChannelListActivity.SERIES_ID_KEY));
                                                                               i.putExtra("plot", currentItem.get(ChannelListActivity.PLOT_KEY));
                                                                               i.putExtra("cast", currentItem.get(ChannelListActivity.CAST_KEY));
                                                                               i.putExtra("genre", currentItem.get(ChannelListActivity.GENRE_KEY));
                                                                               i.putExtra("director", currentItem.get(ChannelListActivity.DIRECTOR_KEY));
                                                                               i.putExtra("releaseDate", currentItem.get(ChannelListActivity.RELEASE_DATE_KEY));
                                                                               i.putExtra("rating", currentItem.get(ChannelListActivity.RATING_KEY));
                                                                               i.putExtra("youtube_trailer", currentItem.get(ChannelListActivity.YOUTUBE_TRAILER_KEY));
                                                                               // Joins rating, genre and release date into one
                                                                               // line. For a rating of 7 and genre Drama it begins
                                                                               // RATING: 7 GENRE: Drama DATE: and then the release
                                                                               // date.
                                                                               i.putExtra("program_desc", "RATING: " +
                                                                                       currentItem.get(ChannelListActivity.RATING_KEY) + " GENRE: " +
                                                                                       currentItem.get(ChannelListActivity.GENRE_KEY) + " DATE: " +
                                                                                       currentItem.get(ChannelListActivity.RELEASE_DATE_KEY));
                                                                               context.startActivity(i);
                                                                           }
                                                                       });
        return itemView;
    }

    public String getItemText(int position) {return null;}
}
