package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.fivetvpro.EPG.EPGActivity;
import com.synolix.fivetvpro.EPG.EPGActivityXMLTV;
import com.synolix.fivetvpro.UpdateContents.UpdateContents;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.StringTriple;
import com.synolix.fivetvpro.model.TwelveFieldRecord;
import com.synolix.fivetvpro.model.TwelveStringRecord;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The main screen: a section (live TV, catch-up, radio, movies, series), its categories on the
 * left and the chosen category's rows in channelGrid, plus the ways to both TV guides and
 * settings. The grid adapters read the statics below.
 */
public class ChannelListActivity extends Activity {
    // The rows' keys: the portal's JSON field names
    public static final String NAME_KEY = "name";
    public static final String NAME_KEY_LIVE = "name";
    public static final String NAME_KEY_SERIES = "name";
    public static final String STREAM_ID_KEY = "stream_id";
    public static final String STREAM_ID_KEY_LIVE = "stream_id";
    public static final String STREAM_ICON_KEY_LIVE = "stream_icon";
    public static final String DIRECT_SOURCE_KEY = "direct_source";
    public static final String DIRECT_SOURCE_KEY_VOD = "direct_source";
    public static final String CONTAINER_EXTENSION_KEY = "container_extension";
    public static final String TV_ARCHIVE_DURATION_KEY = "tv_archive_duration";
    public static final String COVER_KEY = "cover";
    public static final String SERIES_ID_KEY = "series_id";
    public static final String PLOT_KEY = "plot";
    public static final String CAST_KEY = "cast";
    public static final String GENRE_KEY = "genre";
    public static final String DIRECTOR_KEY = "director";
    public static final String RELEASE_DATE_KEY = "releaseDate";
    public static final String RATING_KEY = "rating";
    public static final String YOUTUBE_TRAILER_KEY = "youtube_trailer";
    static final String[] LIVE_KEYS = {"num", "name", "stream_type", "stream_id", "stream_icon", "epg_channel_id",
            "added", "category_id", "custom_sid", "tv_archive", "direct_source", "tv_archive_duration"};
    // The live categories start with the favourites, under the id PlayStreamEPGActivity reads them by
    static final String FAVORITES_ID = "99999";
    static final int UPDATE_REQUEST = 1;

    public static GridView channelGrid;
    // The section's categories, every live stream, and the rows of the chosen category
    public static JSONArray categoriesJson = new JSONArray();
    public static JSONArray streamsJson = new JSONArray();
    public static JSONArray liveStreamsJson = new JSONArray();

    ListView categoryList;
    TextView titleText;
    ContentDatabase contentDatabase;
    DatabaseHelper databaseHelper;
    ArrayList<HashMap<String, String>> categories = new ArrayList<HashMap<String, String>>();
    // "TV", "CATCHUP", "RADIO", "VOD" or "SERIES"; whichCat is what the grid shows ("FAV" for the favourites)
    String section = "TV", sectionTitle = "LIVE TV", whichCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);
        contentDatabase = new ContentDatabase(this);
        databaseHelper = new DatabaseHelper(this);
        channelGrid = (GridView) findViewById(R.id.grid_channels);
        categoryList = (ListView) findViewById(R.id.list_categories);
        titleText = (TextView) findViewById(R.id.txt_cat_title);

        sectionButton(R.id.btn_live_tv, "TV", "LIVE TV");
        sectionButton(R.id.btn_catchup, "CATCHUP", "CATCH UP");
        sectionButton(R.id.btn_radio, "RADIO", "RADIO");
        sectionButton(R.id.btn_movies, "VOD", "MOVIES");
        sectionButton(R.id.btn_series, "SERIES", "SERIES");
        screenButton(R.id.btn_tv_guide, EPGActivityXMLTV.class);
        screenButton(R.id.btn_epg, EPGActivity.class);
        screenButton(R.id.btn_settings, SettingsMenuActivity.class);

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openCategory(position);
            }
        });

        // Nothing loaded yet: the full update first, the channels when it returns
        if (contentDatabase.getTvChannelCount() == 0) {
            startActivityForResult(new Intent(this, UpdateContents.class), UPDATE_REQUEST);
        } else {
            new LoadCategoriesTask().execute();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == UPDATE_REQUEST) {
            new LoadCategoriesTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The players and guides change the shared category; the grid's clicks read it
        if (whichCat != null) {
            Config.WHICH_CAT = whichCat;
        }
    }

    private void sectionButton(int id, final String which, final String title) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                section = which;
                sectionTitle = title;
                new LoadCategoriesTask().execute();
            }
        });
    }

    private void screenButton(int id, final Class<? extends Activity> screen) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guides play live TV
                Config.WHICH_CAT = "TV";
                startActivity(new Intent(ChannelListActivity.this, screen));
            }
        });
    }

    /** Opens a category in the grid; an ADULT one only after the parental password while locked. */
    void openCategory(final int position) {
        final HashMap<String, String> category = categories.get(position);
        if (category.get("category_name").toUpperCase().contains("ADULT") && Config.PARENTAL_CONTROL_STATUS.equals("locked")) {
            titleText.setText("Parental (Lock)");
            channelGrid.setAdapter(null);
            final EditText passwordText = new EditText(this);
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(this)
                    .setTitle("Parental Control")
                    .setMessage("Enter the parental password")
                    .setView(passwordText)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (passwordText.getText().toString().equals(Config.PARENTAL_CONTROL)) {
                                Config.PARENTAL_CONTROL_STATUS = "unlocked";
                                openCategory(position);
                            } else {
                                titleText.setText("Parental (Lock): wrong password");
                            }
                        }
                    })
                    .setNegativeButton("CANCEL", null)
                    .show();
            return;
        }
        Config.CAT_NAME = category.get("category_name");
        new LoadItemsTask().execute(category.get("category_id"));
    }

    /** The rows of one category of the current section, keyed by the portal's field names. */
    ArrayList<HashMap<String, String>> loadItems(String categoryId) {
        if (section.equals("VOD")) {
            return contentDatabase.getVodStreams(categoryId);
        } else if (section.equals("SERIES")) {
            return contentDatabase.getSeries(categoryId);
        }
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        if (categoryId.equals(FAVORITES_ID)) {
            for (TwelveStringRecord f : databaseHelper.getFavourites()) {
                items.add(liveRow(f.getFirst(), f.getSecond(), f.getThird(), f.getFourth(), f.getFifth(), f.getSixth(),
                        f.getSeventh(), f.getEighth(), f.getNinth(), f.getTenth(), f.getEleventh(), f.getTwelfth()));
            }
            return items;
        }
        for (TwelveFieldRecord c : contentDatabase.getChannels(section.equals("RADIO") ? "radio_streams" : "all", categoryId)) {
            // Catch-up lists only the channels with an archive
            if (!section.equals("CATCHUP") || c.getTenth().equals("1")) {
                items.add(liveRow(c.getFirst(), c.getSecond(), c.getThird(), c.getFourth(), c.getFifth(), c.getSixth(),
                        c.getSeventh(), c.getEighth(), c.getNinth(), c.getTenth(), c.getEleventh(), c.getTwelfth()));
            }
        }
        return items;
    }

    static HashMap<String, String> liveRow(String... values) {
        HashMap<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < LIVE_KEYS.length; i++) {
            row.put(LIVE_KEYS[i], values[i]);
        }
        return row;
    }

    static HashMap<String, String> categoryRow(String id, String name, String parentId) {
        HashMap<String, String> row = new HashMap<String, String>();
        row.put("category_id", id);
        row.put("category_name", name);
        row.put("parent_id", parentId);
        return row;
    }

    /** The current section's categories (catch-up and radio: those with such channels), then its first one. */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... voids) {
            ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
            if (section.equals("VOD")) {
                return contentDatabase.getVodCategories();
            } else if (section.equals("SERIES")) {
                return contentDatabase.getSeriesCategories();
            }
            if (section.equals("TV")) {
                list.add(categoryRow(FAVORITES_ID, "FAVORITES", "0"));
            }
            ArrayList<HashMap<String, String>> allStreams = new ArrayList<HashMap<String, String>>();
            for (StringTriple t : contentDatabase.getCategories()) {
                ArrayList<HashMap<String, String>> items = loadItems(t.getFirst());
                allStreams.addAll(items);
                if (section.equals("TV") || items.size() > 0) {
                    list.add(categoryRow(t.getFirst(), t.getSecond(), t.getThird()));
                }
            }
            if (section.equals("TV")) {
                streamsJson = new JSONArray(allStreams);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
            Log.d("XCIPTV_TAG", "---- " + section + " categories: " + list.size());
            categories = list;
            categoriesJson = new JSONArray(list);
            categoryList.setAdapter(new CategoryAdapter(ChannelListActivity.this, categories));
            channelGrid.setAdapter(null);
            titleText.setText(sectionTitle);
            if (categories.size() > 0) {
                openCategory(0);
            }
            categoryList.requestFocus();
        }
    }

    private class LoadItemsTask extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        String categoryId;

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            categoryId = params[0];
            return loadItems(categoryId);
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> items) {
            whichCat = section.equals("TV") && categoryId.equals(FAVORITES_ID) ? "FAV" : section;
            Config.WHICH_CAT = whichCat;
            liveStreamsJson = new JSONArray(items);
            BaseAdapter adapter;
            if (section.equals("VOD")) {
                adapter = new VodAdapter(ChannelListActivity.this, items);
            } else if (section.equals("SERIES")) {
                adapter = new VodListAdapter(ChannelListActivity.this, items);
            } else {
                adapter = new ChannelListAdapter(ChannelListActivity.this, items);
            }
            channelGrid.setAdapter(adapter);
            titleText.setText(sectionTitle + " / " + Config.CAT_NAME.toUpperCase());
        }
    }
}
