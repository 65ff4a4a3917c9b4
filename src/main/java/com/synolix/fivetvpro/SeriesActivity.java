/*
 * Shows one series from the intent extras and loads its episodes from the portal. onCreate fills
 * the detail views, reads the stored account and starts EpisodesTask. In the background the task
 * builds the get_series_info URL and flattens the season-keyed episodes object into a list of
 * string maps. On the main thread it publishes that list to the two statics and installs an
 * EpisodeListAdapter. Because the statics are shared, they always hold the series opened last.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One series, as VodListAdapter starts it: its details from the extras and its episodes from the
 * portal's get_series_info, listed through EpisodeListAdapter (which reads the two statics).
 */
public class SeriesActivity extends Activity {
    /**
     * Reassigned in every onCreate, so it refers to the most recently created screen's list.
     */
    public static ListView episodeListView;
    /**
     * Empty until the task finishes, then replaced with the current series' episodes.
     */
    public static JSONArray episodesJson = new JSONArray();
    String seriesId;
    UserAccount account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series);
        Bundle extras = getIntent().getExtras();
        seriesId = extras.getString("series_id");
        ((TextView) findViewById(R.id.txt_name)).setText(extras.getString("name"));
        ((TextView) findViewById(R.id.txt_program_desc)).setText(extras.getString("program_desc"));
        ((TextView) findViewById(R.id.txt_plot)).setText(extras.getString("plot"));
        ((TextView) findViewById(R.id.txt_cast)).setText("CAST: " + extras.getString("cast"));
        ((TextView) findViewById(R.id.txt_director)).setText("DIRECTOR: " + extras.getString("director"));
        // With an empty cover the layout's own image stays; the placeholder shows while loading
        // and on error.
        if (!extras.getString("cover").equals("")) {
            Picasso.get().load(extras.getString("cover")).placeholder(R.drawable.xciptv_vod).error(R.drawable.xciptv_vod)
                    .fit().centerCrop().into((ImageView) findViewById(R.id.img_cover));
        }
        if (!extras.getString("backdrop_path").equals("")) {
            Picasso.get().load(extras.getString("backdrop_path")).placeholder(R.drawable.bg2).error(R.drawable.bg2)
                    .fit().centerCrop().into((ImageView) findViewById(R.id.img_backdrop));
        }
        episodeListView = (ListView) findViewById(R.id.list_episodes);
        // The account supplies the server, user name and password for the request.
        account = new DatabaseHelper(this).getUserAccount();
        new EpisodesTask().execute();
    }

    /** get_series_info's "episodes" (season -> episodes) as one list, season by season. */
    private class EpisodesTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
            String apiUrl = account.getServerUrl() + "/player_api.php?username=" + account.getUsername() + "&password="
                    + account.getPassword() + "&action=get_series_info&series_id=" + seriesId;
            Log.d("XCIPTV_TAG", "get_series_info series_id=" + seriesId);
            String json = new WebServiceAdapter().getJSONFromUrl(apiUrl);
            ArrayList<HashMap<String, String>> episodes = new ArrayList<HashMap<String, String>>();
            try {
                // Expects an object with one array per season; if it is missing or of another
                // type, the list stays empty.
                JSONObject seasons = new JSONObject(json).getJSONObject("episodes");
                // Seasons appear in the order keys() returns them, and each season's episodes in
                // array order.
                Iterator<String> seasonKeys = seasons.keys();
                while (seasonKeys.hasNext()) {
                    JSONArray season = seasons.getJSONArray(seasonKeys.next());
                    for (int i = 0; i < season.length(); i++) {
                        JSONObject episode = season.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        // optString gives "" for a missing field, so every map has all six keys.
                        map.put("title", episode.optString("title"));
                        map.put("episode_num", episode.optString("episode_num"));
                        map.put("season", episode.optString("season"));
                        map.put("id", episode.optString("id"));
                        map.put("direct_source", episode.optString("direct_source"));
                        map.put("container_extension", episode.optString("container_extension"));
                        episodes.add(map);
                    }
                }
            } catch (JSONException e) {
                // If a season fails to parse, the episodes added before the error are kept.
                Log.d("XCIPTV_TAG", "-------------------No episodes");
            }
            return episodes;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> episodes) {
            // Built from the same list as the adapter, so entries match the rows by index.
            episodesJson = new JSONArray(episodes);
            episodeListView.setAdapter(new EpisodeListAdapter(SeriesActivity.this, episodes));
            // Focus moves to the list so key navigation starts on the episodes.
            episodeListView.requestFocus();
        }
    }
}
