/*
 * Binds episode rows, maps with title, episode_num and season fields, to list items, and installs
 * the click handler of SeriesActivity's static episodeListView from inside getView. A click builds
 * the episode's stream URL, either from the account's server under /series/ or from the row's
 * direct_source. It then sets Config.WHICH_CAT to SERIES and opens PlayStreamEPGActivity with the
 * whole episode list as JSON and the clicked position. SeriesActivity.episodeListView must be
 * assigned before the first getView call.
 */
package com.synolix.fivetvpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import java.util.ArrayList;
import java.util.HashMap;

public class EpisodeListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> items;
    LayoutInflater inflater;
    HashMap<String, String> currentItem = new HashMap<String, String>();
    DatabaseHelper dbHelper;
    UserAccount userInfo;
    SharedPreferences prefs;

    public EpisodeListAdapter(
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
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Declare Variables
        TextView txtTitle, txtEpisodeNo, txtSeason;

        inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call; convertView is not reused.
        View itemView = inflater.inflate(R.layout.activity_episodes_list_item, parent, false);

        currentItem = items.get(position);


        // Locate the TextViews
        txtTitle = (TextView) itemView.findViewById(R.id.txt_ep_title);
        txtEpisodeNo = (TextView) itemView.findViewById(R.id.txt_ep_no);
        txtSeason = (TextView) itemView.findViewById(R.id.txt_ep_season);

        // Capture position and set results to the TextViews
        txtTitle.setText(currentItem.get("title"));
        // The labels are prefixed in code, so a row missing episode_num or season shows the text
        // null after the prefix.
        txtEpisodeNo.setText("EPISODE NO: "+currentItem.get("episode_num"));
        txtSeason.setText("SEASON: "+currentItem.get("season"));

        // Replaced with an equivalent listener on every getView call. The position received here
        // is the clicked row and shadows getView's position.
        SeriesActivity.episodeListView.setOnItemClickListener(new
                                                        AdapterView.OnItemClickListener() {

                   @Override
                   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       prefs = context.getSharedPreferences(
                               Config.BUNDLE_ID, Context.MODE_PRIVATE);
                       dbHelper = new DatabaseHelper(context);
                       userInfo = dbHelper.getUserAccount();
                       // Example: with id 55 and container_extension mkv, an empty direct_source
                       // gives serverUrl/series/username/password/55.mkv. The extension comes from
                       // the row, not from the streamFormat preference that the channel grid uses.
                       String baseStreamUrl = userInfo.getServerUrl() + "/series/"
                               + userInfo.getUsername() + "/" + userInfo.getPassword() + "/";
                       // Set before the intent starts, so the shared static reads SERIES when
                       // PlayStreamEPGActivity is launched.
                       Config.WHICH_CAT = "SERIES";
                       currentItem = items.get(position);
                       Intent i = new Intent(context, PlayStreamEPGActivity.class);
                       i.putExtra("name", currentItem.get("title"));
                       i.putExtra("stream_id", currentItem.get("id"));
                       // direct_source must be non-null for the equals call; a non-empty value is
                       // used as the entire URL.
                       if (currentItem.get("direct_source").equals("")){
                           i.putExtra("streamurl", baseStreamUrl + currentItem.get("id") + "." + currentItem.get("container_extension"));
                       }else {
                           i.putExtra("streamurl", currentItem.get("direct_source"));
                       }
                       // The clicked position is sent together with SeriesActivity.episodesJson.
                       // It points at the right entry only while that array lists episodes in the
                       // same order as items.
                       i.putExtra("c_array", SeriesActivity.episodesJson.toString());
                       i.putExtra("position", String.valueOf(position));
                       i.putExtra("program_desc", "SEASON: " +
                               currentItem.get("season") + " EPISODE NUM: " + currentItem.get("episode_num"));
                       i.putExtra("id", currentItem.get("id"));

                       context.startActivity(i);
                   }
               });
        return itemView;
    }

    public String getItemText(int position) {return null;}
}
