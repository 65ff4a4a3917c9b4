/*
 * Builds poster tiles for a grid of video-on-demand items, each held as a string map keyed by
 * constants from ChannelListActivity. Every tile sizes its image from the screen width and loads a
 * poster through Picasso, with a bundled drawable as fallback. Each getView call also sets the
 * click listener on the shared ChannelListActivity.channelGrid. That listener reads the stored
 * account, builds the stream URL and opens MovieInfoActivity with the clicked item's details.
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

public class VodAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> items;
    LayoutInflater inflater;
    HashMap<String, String> currentItem = new HashMap<String, String>();
    SharedPreferences preferences;
    DatabaseHelper serverInfoProvider;
    UserAccount serverInfo;

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    /**
     * Stores the caller's list reference, so positions in both getView and the click handler index
     * this same list.
     */
    public VodAdapter(Context c, ArrayList<HashMap<String, String>> ar) {
        context = c;
        items = ar;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.activity_vod_item, parent, false);
        currentItem = items.get(position);
        TextView txtName = (TextView) v.findViewById(R.id.txt_channel_name_list);
        ImageView imgCh = (ImageView) v.findViewById(R.id.img_ch);
        // This label is replaced below by the NAME_KEY_LIVE title, and the later setText is what
        // shows.
        String channelName = currentItem.get(ChannelListActivity.NAME_KEY);
        txtName.setText(channelName);

        ScreenUtility su = new ScreenUtility((Activity) context);
        int h = (int) su.getHeight();
        int w = (int) su.getWidth();
        float density = su.getDM();
        // Tiles fill three quarters of the screen width, about 6.1 across. For example, width 1280
        // gives rail 960 and chWidth about 157.4. At density 2 the image is then 157*2 = 314 px
        // wide and (int)236.1*2 = 472 px high.
        int rail1Width = (int)(w * 0.75);
        double chWidth = rail1Width / 6.1;
        FrameLayout.LayoutParams rlp = (FrameLayout.LayoutParams) imgCh.getLayoutParams();
        rlp.width = (int)((int) chWidth * density);
        rlp.height = (int)((int)(chWidth * 1.5) * density);
        rlp.setMargins(0,0,0,0);
        imgCh.setLayoutParams(rlp);

        FrameLayout.LayoutParams rlp2 = (FrameLayout.LayoutParams) txtName.getLayoutParams();
        // The label gets the image's width so the text lines up under the poster.
        rlp2.width = rlp.width;
        txtName.setLayoutParams(rlp2);

        String title = currentItem.get(ChannelListActivity.NAME_KEY_LIVE);
        txtName.setText(title.toUpperCase());
        // An empty icon string loads the bundled drawable directly instead of a URL. A missing
        // icon entry makes equals throw.
        if(currentItem.get(ChannelListActivity.STREAM_ICON_KEY_LIVE).equals("")) {
            Picasso.get()
                    .load(R.drawable.xciptv_vod)
                    .fit()
                    .centerCrop()
                    .into(imgCh);
        }else {
            String finalUrl = currentItem.get(ChannelListActivity.STREAM_ICON_KEY_LIVE);
            // The placeholder shows while loading and the error image on failure. fit() defers the
            // load until imgCh has its measured size.
            Picasso.get()
                    .load(finalUrl)
                    .placeholder(R.drawable.xciptv_vod)
                    .error(R.drawable.xciptv_vod)
                    .fit()
                    .centerCrop()
                    .into(imgCh);
        }
        // Each built row sets a new listener on the same static grid, replacing the earlier one.
        // Inside, position is the clicked item's, not the one passed to getView.
        ChannelListActivity.channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                preferences = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
                serverInfoProvider = new DatabaseHelper(context);
                serverInfo = serverInfoProvider.getUserAccount();
                // The base has the form server + "/movie/" + username + "/" + password + "/",
                // built from the account that DatabaseHelper returns.
                String baseStreamUrl = serverInfo.getServerUrl() + "/movie/" + serverInfo.getUsername() + "/" +
                        serverInfo.getPassword() + "/";
                Config.WHICH_CAT = "VOD";
                currentItem = items.get(position);
                Intent i = new Intent(context, MovieInfoActivity.class);
                i.putExtra("name", currentItem.get(ChannelListActivity.NAME_KEY));
                i.putExtra("stream_id", currentItem.get(ChannelListActivity.STREAM_ID_KEY));

                // An empty direct source means the URL is built from the base as stream id, a dot,
                // then the container extension. For example, id 123 with extension mkv gives base
                // + "123.mkv". Otherwise the direct source is passed unchanged.
                if(currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY_VOD).equals("")) {
                    i.putExtra("streamurl", baseStreamUrl + currentItem.get(ChannelListActivity.STREAM_ID_KEY) + "." + currentItem.get(ChannelListActivity.CONTAINER_EXTENSION_KEY));
                }else {
                    i.putExtra("streamurl", currentItem.get(ChannelListActivity.DIRECT_SOURCE_KEY_VOD));
                }
                // The category JSON and the position travel as strings in the intent extras.
                i.putExtra("category_list", ChannelListActivity.categoriesJson.toString());
                i.putExtra("position", String.valueOf(position));
                // context must be able to start activities. The same context is also cast to
                // Activity above for ScreenUtility.
                context.startActivity(i);
            }
        });
        return v;
    }
    
    public String getItemAt(int position) {
        return null;
    }
}
