/*
 * Builds a live TV guide through a chain of background tasks: the profile filter, then the live
 * categories (kept to names on the filter when its status is "Yes"), then the chosen category's
 * channels, then one short-EPG request per channel that has an EPG id. Each GetEpgList result
 * either draws a row through SetupChannelEPG, building the 24 hour header first for the page's
 * first channel with listings, or is skipped. Both paths request the next channel while
 * channelList_len is below channellist_block, so a page fills one channel at a time. The tasks,
 * Back, Next and the category list share ChannelListEPG, channelList_len, channellist_block,
 * rowNumber, setup_time_line, grid_start and grid_end as activity fields. A programme button finds
 * its channel's stream by name and opens the player.
 */
package com.synolix.fivetvpro.EPG;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolix.fivetvpro.PlayStreamEPGActivity;
import com.synolix.fivetvpro.R;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live TV guide. Categories are listed on the left, beside a 24 hour grid with one row per channel
 * that has EPG data. Programme buttons open the channel in PlayStreamEPGActivity.
 */
public class EPGActivity extends Activity {
    /**
     * The activity itself, used to create every view, adapter and intent in this class.
     */
    Context context = this;
    ProgressBar progress_bar_cu;
    ListView listview_cat_cu;
    FrameLayout layout_cat_view_main;
    FrameLayout layout_epg_holder_cu;
    FrameLayout layout_channel_list_cu;
    FrameLayout layout_epg_cu;
    TextView txt_cat_name_cu;
    Button btn_epg_back;
    Button btn_epg_next;
    SharedPreferences sf;
    ArrayList<HashMap<String, String>> arraylist_cu;
    JSONArray channel;
    /**
     * Raw stream objects of the current category, replaced by each TvGetChannelsList. getStreamID
     * searches it by name, and it is passed whole to the player.
     */
    static JSONArray channelList;

    static JSONArray channelList_filtered;
    /**
     * Filter entries from the profile reply; Filtered_Category holds their names upper-cased.
     */
    JSONArray tvcatfilterlist;
    /**
     * Categories shown in the list. Its order must match Ct_Values, because a clicked list
     * position is used as an index here.
     */
    JSONArray categorieslList;
    ArrayList<HashMap<String, String>> arrayCatFilterList;
    /**
     * Upper-cased category names backing the list adapter; empty until the categories have loaded.
     */
    private String[] Ct_Values = new String[0];
    private String itemValue;

    private String id;
    private String c_id;
    private String c_name;
    /**
     * Index in channelList of the last clicked channel as a string, set by getStreamID and passed
     * to the player.
     */
    private String position;

    /**
     * Stays null until a category has been read; TvSetupCategoriesListview loads channels only
     * once it is set.
     */
    private String category_id;
    private String category_name;
    JSONObject epgObj;

    /**
     * The "status" value of the profile reply; only the exact string "Yes" turns on the category
     * filter.
     */
    private String filterEnabled;
    /**
     * Upper-cased filter names, compared with upper-cased category names so case does not matter.
     */
    private String[] Filtered_Category;
    JSONObject result;
    private String stream_id;
    private String channel_id;
    private String epg_id;
    private String title;
    private String lang;
    private String start_timestamp;
    private String stop_timestamp;
    private String description;
    private String start;
    private String end;

    /**
     * Screen size in pixels. All grid geometry derives from it: one hour of the grid is
     * display_width / 4 wide, and five channel rows share the height below the header.
     */
    int display_width;
    int display_height;

    JSONObject channelObj;
    JSONObject channelObjFiltered;
    /**
     * Listings of the channel being drawn, copied in by GetEpgList.onPostExecute just before
     * SetupChannelEPG reads it.
     */
    JSONArray programme;
    /**
     * One stream_id and name pair for each channel with an EPG id. A new instance is made on every
     * channel load, and GetEpgList compares instances to tell whether its chain is still current.
     */
    JSONArray ChannelListEPG = new JSONArray();
    JSONObject ChObjEpg;

    // DATABASE HANDLER
    DatabaseHelper db;
    /**
     * Server URL, user name and password of the stored account, used in every request and in the
     * stream URL built on a programme click.
     */
    UserAccount getUser;

    /**
     * "no" until the time header of the current page has been built. Category clicks, Back and
     * Next set it back to "no" so the next channel with listings rebuilds the header.
     */
    private String setup_time_line = "no";
    private String grid_start_picked = "no";
    /**
     * Grid bounds as yyyyMMddHHmmss strings: grid_start is the first listing's start of the page's
     * first channel with listings, and grid_end, set by SetupTimeLine, is 24 hours later.
     */
    private String grid_start;
    private String grid_end;
    /**
     * Set by getStreamID for the clicked channel. When it is empty the click handler builds the
     * stream URL from the account, otherwise it uses this value as is.
     */
    private String direct_source;

    // CHANNELS AS ROWS
    int rowNumber = 0;
    /**
     * Index in ChannelListEPG of the channel last requested. rowNumber above is the 1-based row of
     * the channel last drawn, from which each row's vertical offset is computed.
     */
    int channelList_len = 0;
    int total_ch_with_epg = 0;
    /**
     * Highest index a page requests, because the chain advances only while channelList_len is
     * below it. The initial 4 asks for indices 0 to 4, five channels, matching the five rows that
     * fit the height.
     */
    int channellist_block = 4;


    /**
     * Compact form into which all listing times are converted, so DateCompare and MinDiff parse a
     * single format.
     */
    SimpleDateFormat df_epg;
    /**
     * Format of the "start" and "end" fields of each listing in the EPG reply.
     */
    SimpleDateFormat sdf;

    int densityDpi;
    /**
     * Background thread started by updateDateTimeTextView and interrupted in onDestroy.
     */
    Thread timer;

    /**
     * Sizes the layout to the screen, wires Back and Next, and starts the loading chain with the
     * profile filter request.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FONT SIZE WILL BE SAME REGARDLESS OF DEFAULT INCREASED SIZE
        this.adjustFontScale(getResources().getConfiguration());

        // Inflated only after adjustFontScale, so the layout's text takes the fixed font scale.
        setContentView(R.layout.activity_epg);

        // The resources' metrics object is filled with the real display size before width and
        // height are read from it.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        display_height = metrics.heightPixels;
        display_width = metrics.widthPixels;

        // Preferences holding customerid, appid and streamFormat, read by the filter request and
        // the programme click handler.
        sf = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);

        // DATABASE INITIALIZE
        db = new DatabaseHelper(this);
        getUser = db.getUserAccount();

        progress_bar_cu = findViewById(R.id.progress_bar_cu);
        listview_cat_cu = findViewById(R.id.listview_cat_cu);
        txt_cat_name_cu = findViewById(R.id.txt_cat_name_cu);
        layout_epg_holder_cu = findViewById(R.id.layout_epg_holder_cu);
        layout_channel_list_cu = findViewById(R.id.layout_channel_list_cu);
        layout_cat_view_main = findViewById(R.id.layout_cat_view_main);
        layout_epg_cu = findViewById(R.id.layout_epg_cu);


        // The category column takes a quarter of the screen width, for example 270 px on a 1080 px
        // wide display.
        FrameLayout.LayoutParams param1 = (FrameLayout.LayoutParams) layout_cat_view_main.getLayoutParams();
        param1.width = display_width / 4;
        layout_cat_view_main.setLayoutParams(param1);

        FrameLayout.LayoutParams param2 = (FrameLayout.LayoutParams) layout_epg_cu.getLayoutParams();

        // The EPG area starts 10 dp right of the category column and 80 dp below the top; on a
        // 1080 px wide screen at 160 dpi its left margin is 270 + 10 = 280 px.
        param2.setMargins(display_width / 4 + displayCalc(10), displayCalc(80), 0, 0);

        layout_epg_cu.setLayoutParams(param2);

        btn_epg_back = findViewById(R.id.btn_epg_back);
        btn_epg_next = findViewById(R.id.btn_epg_next);

        df_epg = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        // Hidden until a task's onPreExecute shows it.
        progress_bar_cu.setVisibility(View.INVISIBLE);

        btn_epg_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled until the page's first channel has been handled: a
                // row drawn or no listings found.
                btn_epg_back.setEnabled(false);
                btn_epg_next.setEnabled(false);
                // Logs the chain position and page bound at each Back click.
                Log.d("XCIPTV_TAG", "------------channelList_len-------------" + String.valueOf(channelList_len));
                Log.d("XCIPTV_TAG", "------------channellist_block-------------" + String.valueOf(channellist_block));

                if (ChannelListEPG.length() > 0) {
                    // Back moves the block end down by 10, clamped to the initial block of 4, and
                    // then reloads from the first channel because channelList_len is reset below.
                    // For example, a block of 19 becomes 9 and channels 0 to 9 are requested
                    // again. On the first page (block 4) it changes nothing.
                    if (channellist_block != 4) {
                        channellist_block = channellist_block - 10;
                        channelList_len = channelList_len - 10;
                        if (channellist_block < 4) {
                            channellist_block = 4;
                            channelList_len = 0;
                        }
                        rowNumber = 0;
                        setup_time_line = "no";
                        channelList_len = 0;
                        try {
                            channelObjFiltered = ChannelListEPG.getJSONObject(channelList_len);
                            new GetEpgList().execute(channelObjFiltered.getString("stream_id"), channelObjFiltered.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        btn_epg_next.setEnabled(true);
                        btn_epg_back.setEnabled(true);
                    }
                } else {
                    btn_epg_back.setEnabled(true);
                    btn_epg_next.setEnabled(true);
                }
            }
        });

        // Next continues the chain from the channel after the last one requested, as long as there
        // is one.
        btn_epg_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_epg_back.setEnabled(false);
                btn_epg_next.setEnabled(false);
                Log.d("XCIPTV_TAG", "------------channelList_len-------------" + String.valueOf(channelList_len));
                Log.d("XCIPTV_TAG", "------------channellist_block-------------" + String.valueOf(channellist_block));
                if (ChannelListEPG.length() > 0) {
                    if (channelList_len + 1 < ChannelListEPG.length()) {
                        // When a channel follows the last one requested, Next grows the block end
                        // by 5, capped at the number of EPG channels, and continues from that
                        // channel. For example, with 12 channels a block of 9 becomes 12.
                        // Rebuilding the time line clears the drawn rows, so the new page starts
                        // at row 1.
                        if (channellist_block + 5 > ChannelListEPG.length()) {
                            channellist_block = ChannelListEPG.length();
                            rowNumber = 0;
                            setup_time_line = "no";
                            channelList_len = channelList_len + 1;
                        } else {
                            channellist_block = channellist_block + 5;
                            rowNumber = 0;
                            setup_time_line = "no";
                            channelList_len = channelList_len + 1;
                        }

                        try {
                            channelObjFiltered = ChannelListEPG.getJSONObject(channelList_len);
                            new GetEpgList().execute(channelObjFiltered.getString("stream_id"), channelObjFiltered.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        btn_epg_next.setEnabled(true);
                        btn_epg_back.setEnabled(true);
                    }
                } else {
                    btn_epg_next.setEnabled(true);
                    btn_epg_back.setEnabled(true);
                }
            }
        });

        // Starts the chain filter, categories, channels, EPG; each task starts the next from its
        // onPostExecute.
        new GetTVCategoryFilterList().execute();

        // Starts the once-a-second timer thread that onDestroy stops.
        updateDateTimeTextView();

    }

    /**
     * Runs a thread that sleeps a second and posts a runnable to the UI thread, repeating until
     * interrupted. The interrupt from onDestroy arrives as InterruptedException during the sleep
     * and ends the loop.
     */
    private void updateDateTimeTextView() {
        timer = new Thread() {
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SimpleDateFormat("EEEE, d MMM yyyy");
                                new SimpleDateFormat("hh:mm:ss aaa");
                            }
                        });
                    }
                } catch (InterruptedException e) {

                }
            }
        };
        timer.start();
    }

    /**
     * Binds Ct_Values to the category list and sets the click handler that reloads the grid for
     * the picked category. Called by TvGetCategoriesList once the categories are known, then loads
     * channels for the preselected category.
     */
    public void TvSetupCategoriesListview() {
        ArrayAdapter<String> itemsAdapter =
                new ArrayAdapter<String>(context, R.layout.activity_epg_cat_time, R.id.txt_cat_name_epg, Ct_Values);
        listview_cat_cu.setAdapter(itemsAdapter);
        listview_cat_cu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemValue = (String) listview_cat_cu.getItemAtPosition(position);

                try {
                    // position indexes categorieslList directly, which relies on Ct_Values being built
                    // from it in the same order.
                    category_id = categorieslList.getJSONObject(position).getString("category_id");
                    category_name = categorieslList.getJSONObject(position).getString("category_name");
                    Config.CAT_NAME = categorieslList.getJSONObject(position).getString("category_name");

                    txt_cat_name_cu.setText(category_name);
                    // Both layouts are cleared and the counters reset, so the new chain starts at
                    // channel 0 and row 1 and builds a fresh header.
                    layout_channel_list_cu.removeAllViews();
                    layout_epg_holder_cu.removeAllViews();
                    rowNumber = 0;
                    setup_time_line = "no";
                    channelList_len = 0;
                    // A chain still running belongs to the replaced list and stops.
                    ChannelListEPG = new JSONArray();
                    new TvGetChannelsList().execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        listview_cat_cu.requestFocus();
        // SETUP CHANNELS LIST, of the category set; an empty or unread category list sets none
        if (category_id != null) {
            // Loads channels for the category preselected by TvGetCategoriesList.
            new TvGetChannelsList().execute();
        }
    }

    /**
     * First task of the chain: reads the profile filter for live categories, then starts
     * TvGetCategoriesList whether or not the reply could be read.
     */
    private class GetTVCategoryFilterList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cu.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Reset before the request so a failed reply leaves an empty filter list.
            tvcatfilterlist = new JSONArray();
            // PROFILE FILTER API
            String jsonurl = Config.SERVER_API + "ApiIPTV.php?tag=gfilter" +
                    "&userid=" + sf.getString("customerid", null) +
                    "&aid=" + sf.getString("appid", null) +
                    "&l=" + Config.MD5(Config.XCIPTV_LICENSE) +
                    "&t=Live";
            Log.d("XCIPTV_TAG", jsonurl);

            // The filter request sends the customer id and app id from preferences and the license
            // hashed with Config.MD5, and asks for live (t=Live) categories.
            String jsonProfile = new WebServiceAdapter().getJSONFromUrl(jsonurl);

            try {
                JSONObject ProfileObj = new JSONObject(jsonProfile);
                // If the reply is not a JSON object or lacks "status", filterEnabled keeps its
                // previous value, null on the first load, which leaves the filter off.
                filterEnabled = ProfileObj.getString("status");

                tvcatfilterlist = null;
                // The "filter" value is itself a JSON array in string form, so it is parsed a
                // second time.
                tvcatfilterlist = new JSONArray(ProfileObj.getString("filter"));

                // Sized to the filter list; a slot whose entry cannot be read stays null and
                // matches no category.
                Filtered_Category = new String[tvcatfilterlist.length()];
                for (int i = 0; i < tvcatfilterlist.length(); i++) {
                    try {
                        JSONObject FilterObj = tvcatfilterlist.getJSONObject(i);
                        Filtered_Category[i] = FilterObj.getString("category").toUpperCase();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // Errors are only logged; onPostExecute still runs and the categories load.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progress_bar_cu.setVisibility(View.INVISIBLE);
            // Started from onPostExecute so the category request runs only after filterEnabled and
            // Filtered_Category are set.
            new TvGetCategoriesList().execute();
        }
    }

    /**
     * Loads the live categories, keeps only filtered ones when the filter is on, builds the names
     * for the list and preselects the first category.
     */
    private class TvGetCategoriesList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cu.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Replaced before the request so an earlier list never survives a new load.
            categorieslList = new JSONArray();
            // Category request to the account's server with its credentials in the query string.
            String jsonurl = getUser.getServerUrl() + "/player_api.php?username=" + getUser.getUsername() + "&password=" + getUser.getPassword() + "&action=get_live_categories";
            // KEEP THE PASSWORD OUT OF THE LOG
            Log.d("XCIPTV_TAG", jsonurl.replace("&password=" + getUser.getPassword(), "&password=****"));
            String jsonCategories = new WebServiceAdapter().getJSONFromUrl(jsonurl);
            try {
                categorieslList = null;
                // The reply is expected to be a JSON array of category objects.
                categorieslList = new JSONArray(jsonCategories);

                // The constant comes first, so a null status counts as filter off.
                if("Yes".equals(filterEnabled)){
                    arrayCatFilterList = new ArrayList<HashMap<String, String>>();
                    for (int j = 0; j < categorieslList.length(); j++) {
                        JSONObject catObj = categorieslList.getJSONObject(j);
                        // IF CATEGORY FILTER FEATURE ON MAKE SURE IT IT IN FILTER CATEGORY
                        if(Arrays.asList(Filtered_Category).contains(catObj.getString("category_name").toUpperCase())){
                            // Adding all filtered_category to a list
                            HashMap<String, String> mapCatTv = new HashMap<String, String>();
                            // Only the id, name and parent id are copied into the kept entry.
                            mapCatTv.put("category_id", catObj.getString("category_id"));
                            mapCatTv.put("category_name", catObj.getString("category_name"));
                            mapCatTv.put("parent_id", catObj.getString("parent_id"));
                            arrayCatFilterList.add(mapCatTv);
                        }
                    }
                    // Each map becomes a JSON object in the new array, so the getJSONObject calls
                    // below and in the click handler still work on the filtered list.
                    categorieslList = new JSONArray (arrayCatFilterList);
                }
                // Built in the same order as categorieslList, which the click handler relies on
                // when it maps a position back to a category.
                Ct_Values = new String[categorieslList.length()];
                for (int j = 0; j < categorieslList.length(); j++) {
                    try {
                        JSONObject cat_obj = categorieslList.getJSONObject(j);
                        Ct_Values[j] = cat_obj.getString("category_name").toUpperCase();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                // An unreadable reply lists no categories.
                categorieslList = new JSONArray();
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress_bar_cu.setVisibility(View.INVISIBLE);
            try {
                // Preselects the first category. With an empty list getJSONObject throws,
                // category_id keeps its earlier value (null on the first load) and no channels are
                // requested.
                category_name = categorieslList.getJSONObject(0).getString("category_name");
                Config.CAT_NAME = categorieslList.getJSONObject(0).getString("category_name");
                category_id = categorieslList.getJSONObject(0).getString("category_id");
                txt_cat_name_cu.setText(category_name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs on the UI thread, after categorieslList and Ct_Values are complete.
            TvSetupCategoriesListview();
        }
    }

    /**
     * Loads the streams of category_id, keeps those with an EPG id in ChannelListEPG, and starts
     * the EPG chain at index 0.
     */
    private class TvGetChannelsList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cu.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Empty arrays first, so a failed request leaves no channels from the previous
            // category.
            arraylist_cu = new ArrayList<HashMap<String, String>>();
            channelList = new JSONArray();
            category_name = category_name.replaceAll(" ", "%20");
            // Stream list request for the selected category.
            String jsonurl = getUser.getServerUrl() + "/player_api.php?username=" + getUser.getUsername() + "&password=" + getUser.getPassword() + "&action=get_live_streams&category_id=" + category_id;
            // KEEP THE PASSWORD OUT OF THE LOG
            Log.d("XCIPTV_TAG", jsonurl.replace("&password=" + getUser.getPassword(), "&password=****"));

            String jsonChannels = new WebServiceAdapter().getJSONFromUrl(jsonurl);

            try {
                // On a reply that does not parse, channelList stays the empty array set above, and
                // the grid stays empty.
                channelList = new JSONArray(jsonChannels);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progress_bar_cu.setVisibility(View.INVISIBLE);

            // REMOVE CHANNEL THAT HAS NO EPG SOURCE ID
            ChObjEpg = null;
            // A new instance, so any GetEpgList task of the previous list finds its chainList
            // outdated and stops.
            ChannelListEPG = new JSONArray();
            for (int i = 0; i < channelList.length(); i++) {
                try {
                    JSONObject chObj = channelList.getJSONObject(i);
                    // A JSON null reads as the string "null" through getString, so channels whose
                    // epg_channel_id is null are dropped; a channel without the key throws and is
                    // skipped by the catch.
                    if (!chObj.getString("epg_channel_id").equals("null") && chObj.getString("epg_channel_id") != null) {
                        ChObjEpg = new JSONObject();
                        // Only stream_id and name are kept; the click handler later finds the full
                        // channel in channelList by this name.
                        ChObjEpg.put("stream_id", chObj.getString("stream_id"));
                        ChObjEpg.put("name", chObj.getString("name"));

                        // ADD TO CHANNELS WITH EPG
                        ChannelListEPG.put(ChObjEpg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            channelObjFiltered = null;
            channelObjFiltered = new JSONObject();
            try {
                // The chain always starts at the first channel of the new list. If no channel has
                // an EPG id, getJSONObject throws and nothing is requested.
                channelList_len = 0;
                channelObjFiltered = ChannelListEPG.getJSONObject(channelList_len);
                new GetEpgList().execute(channelObjFiltered.getString("stream_id"), channelObjFiltered.getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Requests the short EPG of one stream. params[0] is the stream id and params[1] the channel
     * name, which doInBackground returns so onPostExecute can label the row.
     */
    private class GetEpgList extends AsyncTask<String, String, String> {

        /**
         * Raw reply text, empty until the request returns.
         */
        String jsonEpg = "";
        // Each task keeps its own reply and listings, as another chain's task may run at the same
        // time, and the channel list of its chain: once that list is replaced (another category
        // picked), it draws and requests nothing more.
        JSONObject result;
        JSONArray programme;
        JSONArray chainList = ChannelListEPG;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_cu.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            programme = null;
            programme = new JSONArray();

            // Asks for up to 50 listings of the stream.
            String jsonurl = getUser.getServerUrl() + "/player_api.php?username=" + getUser.getUsername() + "&password=" + getUser.getPassword() + "&action=get_short_epg&stream_id=" + params[0] + "&limit=50";
            // KEEP THE PASSWORD OUT OF THE LOG
            Log.d("XCIPTV_TAG", jsonurl.replace("&password=" + getUser.getPassword(), "&password=****"));
            jsonEpg = new WebServiceAdapter().getJSONFromUrl(jsonurl);

            try {
                result = new JSONObject(jsonEpg);
                // The "epg_listings" field is read as a string and parsed into an array. On any
                // failure programme stays the empty array, which is handled as a channel without
                // listings.
                programme = new JSONArray(result.getString("epg_listings"));
            } catch (JSONException err) {
                err.printStackTrace();
            }
            // The channel name passes through to onPostExecute as the task result.
            return params[1];
        }

        @Override
        protected void onPostExecute(String channelName) {
            if (chainList != ChannelListEPG) {
                return;
            }
            // Reached only by a task of the current chain; a stale task returns above and leaves
            // the progress bar as it is.
            progress_bar_cu.setVisibility(View.INVISIBLE);
            // SetupChannelEPG reads the activity's field, on this thread.
            EPGActivity.this.programme = programme;

            // Listings lying wholly outside the grid still count as non-empty here;
            // SetupChannelEPG then decides whether the row is kept.
            if (programme.length() > 0) {
                // The first channel with listings on a page fixes the grid start at its first
                // listing's start. A start of "yyyy-MM-dd 18:30" becomes a yyyyMMdd183000 string.
                if (setup_time_line.equals("no")) {
                    setup_time_line = "yes";
                    try {
                        try {
                            epgObj = programme.getJSONObject(0);
                            // If this parse fails, grid_start keeps its previous value and the
                            // header is built from that.
                            Date dates = sdf.parse(programme.getJSONObject(0).getString("start"));
                            grid_start = df_epg.format(dates);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Builds the header and resets rowNumber to 0 before the row below is drawn as
                    // row 1.
                    SetupTimeLine();
                }

                Log.d("XCIPTV_TAG","EPG Length not empty");
                SetupChannelEPG("ab", channelName);
            }else{
                Log.d("XCIPTV_TAG","EPG Length  empty");
                // An empty channel takes no row; the chain moves on to the next index of the page.
                // When that index passes the end of ChannelListEPG, getJSONObject throws and the
                // chain stops.
                if (channelList_len < channellist_block) {
                    channelList_len++;
                    try {
                        channelObjFiltered = ChannelListEPG.getJSONObject(channelList_len);
                        new GetEpgList().execute(channelObjFiltered.getString("stream_id"), channelObjFiltered.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // As after a drawn row, the paging buttons come back on.
                btn_epg_next.setEnabled(true);
                btn_epg_back.setEnabled(true);
            }
        }
    }

    /**
     * Clears the channel column and the grid and draws the header: a "CH" cell over the channel
     * names and 25 hour labels starting at grid_start. Also sets grid_end. Any rows already drawn
     * on the page are removed, and rowNumber restarts at 0.
     */
    private void SetupTimeLine() {
        // Removing these views deletes every channel name cell of the page along with the old
        // header.
        layout_channel_list_cu.removeAllViews();
        rowNumber = 0;
        Date dates = null;
        try {
            // GRID START TIME STAMP
            dates = df_epg.parse(grid_start);
            // Labels show a short day name and a 24 hour time.
            SimpleDateFormat sdfdate = new SimpleDateFormat("E HH:mm");
            Calendar cal = Calendar.getInstance();
            cal.setTime(dates);
            // RESET EPG LIST IF EXISTS
            layout_epg_holder_cu.removeAllViews();

            TextView txtTime = new TextView(context);
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Width taken from the screen height, as for the channel name cells below; for a 1080
            // px high screen, 180 - 5 = 175 px.
            params2.width = (display_height / 6) - 5;
            params2.setMargins(0, 0, 0, 0);
            txtTime.setLayoutParams(params2);
            txtTime.setTextSize(15);
            txtTime.setPadding(0, displayCalc(5), 0, displayCalc(5));
            txtTime.setGravity(Gravity.CENTER);
            txtTime.setText("CH");
            txtTime.setBackgroundColor(Color.parseColor("#944804"));
            layout_channel_list_cu.addView(txtTime);
            int marginLeft = 0;
            // Indices 0 to 24 give 25 labels one hour apart, covering 24 hours from grid_start.
            for (int i = 0; i <= 24; i++) {
                TextView txtTime1 = new TextView(context);
                if (i == 0) {
                    // Adding 0 hours keeps the first label at grid_start itself.
                    cal.add(Calendar.HOUR, 0);
                } else {
                    cal.add(Calendar.HOUR, 1);
                }
                FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                // Each label is one hour wide, the same scale the programme buttons use.
                params1.width = (display_width / 4);
                params1.setMargins(marginLeft, 0, 0, 0);
                txtTime1.setGravity(Gravity.LEFT);
                txtTime1.setLayoutParams(params1);
                // The leading bar marks where each hour begins.
                txtTime1.setText(" | " + sdfdate.format(cal.getTime()));
                txtTime1.setBackgroundColor(Color.parseColor("#944804"));
                txtTime1.setTextSize(15);
                txtTime1.setPadding(0, displayCalc(5), 0, displayCalc(5));

                layout_epg_holder_cu.addView(txtTime1);
                // Label i sits at i quarter-widths from the left; on a 1080 px wide screen label 3
                // is at 810 px. grid_end is written each pass, so it ends as the time of the 25th
                // label, 24 hours after grid_start.
                marginLeft = marginLeft + (display_width / 4);

                // GET ENDING TIMESTAMP GRID
                grid_end = df_epg.format(cal.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws one channel row from programme. Listings ending after grid_start and starting before
     * grid_end become buttons laid out left to right, widths proportional to duration. Then the
     * chain asks for the next channel of the page and the paging buttons are re-enabled. The first
     * argument is not read.
     */
    private void SetupChannelEPG(String ch_obj, String channelName) {
        // The row is counted before drawing so its vertical offset can be computed; it may be
        // taken back below.
        rowNumber++;
        int calcWidth = 0;
        int rowStart = 0;
        boolean secondLoop = false;
        // Buttons start 10 px from the grid's left edge and each one moves the next along by its
        // width.
        int marginLeft = 10;
        epgObj = null;
        // INTERNET EPG FROM LIVE STREAM
        try {
            // Listings are handled in reply order; the layout assumes they come sorted by start
            // time with no gaps, since positions are accumulated, not computed from start times.
            for (int j = 0; j < programme.length(); j++) {
                try {
                    epgObj = programme.getJSONObject(j);
                    Date dates = sdf.parse(programme.getJSONObject(j).getString("start"));
                    Date dates_end = sdf.parse(programme.getJSONObject(j).getString("end"));

                    String stream_program_start = df_epg.format(dates);
                    String stream_program_end = df_epg.format(dates_end);
                    // A listing is drawn only if it ends strictly after grid_start and starts
                    // strictly before grid_end. rowStart records which of the three cases the last
                    // listing looked at fell into.
                    if (DateCompare(stream_program_end, grid_start).equals("larger")) {
                        // REFERENCE BASED ON GRID START TIMESTAMP
                        if (DateCompare(stream_program_start, grid_end).equals("smaller")) {
                            // Marks that this listing was drawn.
                            rowStart = 1;
                            // Kept in a field and read when the button text is set.
                            title = epgObj.getString("title");

                            start = stream_program_start;
                            end = stream_program_end;

                            Date d1 = df_epg.parse(start);
                            Date d2 = df_epg.parse(end);

                            TextView txt_channel_prog = new TextView(context);
                            FrameLayout.LayoutParams params9 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            // The channel name cell is added again for each drawn listing, each
                            // copy at the same place in the channel column.
                            params9.width = (display_height / 6) - displayCalc(5);
                            // Row height is a fifth of the height left after 115 dp for header and
                            // margins; for a 1080 px high screen at 160 dpi, (1080 - 115) / 5 =
                            // 193, less 5 gives 188 px.
                            params9.height = ((display_height - displayCalc(115)) / 5) - displayCalc(5);
                            // Top of row n is (n - 1) row heights plus 35 dp; with the numbers
                            // above, row 2 starts at 193 + 35 = 228 px.
                            params9.setMargins(0, (((display_height - displayCalc(115)) / 5) * rowNumber) - ((display_height - displayCalc(115)) / 5) + displayCalc(35), 0, 0);
                            txt_channel_prog.setLayoutParams(params9);
                            txt_channel_prog.setTextSize(12);
                            txt_channel_prog.setPadding(displayCalc(5), 0, 0, displayCalc(5));
                            txt_channel_prog.setGravity(Gravity.CENTER);
                            txt_channel_prog.setText(channelName);

                            txt_channel_prog.setBackgroundColor(Color.parseColor("#0B0C0C"));
                            layout_channel_list_cu.addView(txt_channel_prog);

                            Button btnEpg = new Button(context);
                            // The click handler reads only the button's tag and fields, so it
                            // works for any programme of the channel.
                            btnEpg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Button b = (Button) v;
                                    Log.d("XCIPTV_TAG", b.getText().toString());
                                    Log.d("XCIPTV_TAG", b.getTag().toString());
                                    // getStreamID also sets direct_source and position for this
                                    // channel, which the lines below read, so it must run first.
                                    String chStreamId = getStreamID(b.getTag().toString());
                                    Intent intent = new Intent(context, PlayStreamEPGActivity.class);
                                    // Without a direct source the URL takes the form
                                    // server/live/user/password/streamid.format, with the format
                                    // read from the streamFormat preference.
                                    if (direct_source.equals("")) {
                                        String serverUrl = getUser.getServerUrl() + "/live";
                                        serverUrl = serverUrl + "/" + getUser.getUsername();
                                        serverUrl = serverUrl + "/" + getUser.getPassword() + "/";
                                        intent.putExtra("streamurl", serverUrl + chStreamId + "." + sf.getString("streamFormat",null));
                                    } else {
                                        intent.putExtra("streamurl", direct_source);
                                    }

                                    intent.putExtra("name", b.getTag().toString());
                                    intent.putExtra("stream_id", chStreamId);
                                    // Both channel array extras carry the whole channelList of the
                                    // category.
                                    intent.putExtra("c_array", channelList.toString());
                                    intent.putExtra("c_array_filtered", channelList.toString());
                                    intent.putExtra("category_list", categorieslList.toString());
                                    // The clicked channel's index in channelList, as set by
                                    // getStreamID.
                                    intent.putExtra("position", position);
                                    context.startActivity(intent);
                                }
                            });
                            // The first drawn listing may have begun before the grid start, so its
                            // width runs from grid_start to its end and it is clipped at the left
                            // edge.
                            if (secondLoop == false) {
                                btnEpg.setBackgroundColor(Color.parseColor("#995C05"));
                                // For example, a programme running from 18:00 to 19:30 with the
                                // grid starting at 18:30 gets 60 minutes.
                                int minutes = MinDiff(df_epg.parse(grid_start), d2);

                                FrameLayout.LayoutParams params02 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                // Width is minutes times the hour width over 60, less a 5 dp gap.
                                // On a 1080 px wide screen an hour is 270 px, so 90 minutes gives
                                // 405 px and a 400 px button at 160 dpi.
                                params02.width = ((((display_width / 4) * minutes / 60)) - displayCalc(5));
                                params02.height = ((display_height - displayCalc(115)) / 5) - displayCalc(5);
                                params02.setMargins(marginLeft, (((display_height - displayCalc(115)) / 5) * rowNumber) - ((display_height - displayCalc(115)) / 5) + displayCalc(35), 0, 0);
                                btnEpg.setLayoutParams(params02);
                                // The step to the next button is the full width without the gap,
                                // so the gap shows between buttons.
                                calcWidth = (minutes * (display_width / 4)) / 60;
                                marginLeft = marginLeft + calcWidth;
                            } else {
                                // Later listings use their own start to end duration.
                                int minutes = MinDiff(d1, d2);
                                FrameLayout.LayoutParams params02 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                params02.width = ((((display_width / 4) * minutes / 60)) - displayCalc(5));
                                params02.height = ((display_height - displayCalc(115)) / 5) - displayCalc(5);
                                params02.setMargins(marginLeft, (((display_height - displayCalc(115)) / 5) * rowNumber) - ((display_height - displayCalc(115)) / 5) + displayCalc(35), 0, 0);
                                btnEpg.setLayoutParams(params02);
                                calcWidth = (minutes * (display_width / 4)) / 60;
                                marginLeft = marginLeft + calcWidth;
                                btnEpg.setBackgroundColor(Color.parseColor("#032E4F"));
                            }
                            btnEpg.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_epg_list));
                            btnEpg.setTextSize(12);
                            btnEpg.setPadding(displayCalc(5), 0, 0, 0);
                            btnEpg.setGravity(Gravity.CENTER);
                            // The title passes through Config.decodeBase64 before being shown.
                            btnEpg.setText(Config.decodeBase64(title));
                            // The tag carries the channel name, which the click handler uses to
                            // find the stream.
                            btnEpg.setTag(channelName);

                            layout_epg_holder_cu.addView(btnEpg);
                            // SECOND LOOP IS STARTED
                            secondLoop = true;
                        } else {
                            // OUT OF EPG RANGE
                            rowStart = 2;
                        }
                    } else {
                        // PROGRAMME ENDED BEFORE GRID START
                        rowStart = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // rowStart holds the case of the last listing looked at. Only when that listing ended
        // before the grid start is the row number given back, so the next channel reuses the row.
        if (rowStart == 0) {
            rowNumber = rowNumber - 1;
        }
        try {
            // Same step as for an empty channel: the page continues until channelList_len reaches
            // channellist_block, or stops when the next index is past the end of ChannelListEPG.
            if (channelList_len < channellist_block) {
                channelList_len++;
                channelObjFiltered = ChannelListEPG.getJSONObject(channelList_len);
                new GetEpgList().execute(channelObjFiltered.getString("stream_id"), channelObjFiltered.getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both paging buttons were disabled at click time; they come back on once a channel's
        // listings have been handled, drawn here or found empty in GetEpgList.
        btn_epg_next.setEnabled(true);
        btn_epg_back.setEnabled(true);
    }

    /**
     * Returns the minutes between two dates within one day. The millisecond difference is reduced
     * modulo 24 hours and split into hours and minutes, so 18:00 to 19:30 gives 5400000 ms, 1 hour
     * 30 minutes, 90. A difference of exactly 24 hours gives 0.
     */
    private int MinDiff(Date fromDate, Date toDate) {
        int diffmin = 0;
        try {
            df_epg = new SimpleDateFormat("yyyyMMddHHmmss");
            // Positive when toDate is later, which the grid code expects: end after start, or end
            // after grid start.
            long diff = toDate.getTime() - fromDate.getTime();
            if (diff < 0) {
                Date denddate = df_epg.parse("24:00");
                Date dbegin = df_epg.parse("00:00");
                diff = denddate.getTime() - fromDate.getTime();
                diff = diff + (toDate.getTime() - dbegin.getTime());
            }
            //1 day = 24 x 60 x 60 x 1000 = 86400000
            diff = diff - (86400000 * (int) (diff / 86400000));
            //1 hour = 60 x 60 x 1000 = 3600000
            int timeInHours = (int) (diff / 3600000);
            //1 minute = 60 x 1000 = 60000
            int timeInMinutes = (int) ((diff - (3600000 * timeInHours)) / 60000);
            //-- OVER ALL MINUTES
            diffmin = timeInHours * 60;
            // Total minutes, with seconds and milliseconds dropped by the integer divisions above.
            diffmin = diffmin + timeInMinutes;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // 0 is also returned when the exception path is taken.
        return diffmin;
    }

    // TIME STAMP COMPARISON
    // larger
    // smaller
    // d1d2
    private String DateCompare(String firstDate, String secondDate) {
        // Both strings are parsed with df_epg, so they must be yyyyMMddHHmmss. The result is
        // "larger" when the first is later, "smaller" when earlier, and "d1d2" when equal. The
        // grid treats equality as neither, so a programme ending exactly at grid_start, or
        // starting exactly at grid_end, is not drawn.
        Date fecha1 = null;
        Date fecha2 = null;
        try {
            fecha1 = df_epg.parse(firstDate);
            fecha2 = df_epg.parse(secondDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //Comparacion de Fechas
        if (fecha1.after(fecha2)) {
            // Only strictly later counts as "larger".
            return "larger";
        } else if (fecha1.before(fecha2)) {
            return "smaller";
        } else {
            return "d1d2";
        }
    }

    private boolean channelInTheCategory(JSONArray nodeArray_j, String channelName) {
        return nodeArray_j.toString().contains("\"name\":\"" + channelName + "\"");
    }

    /**
     * Scans channelList for a channel with exactly this name and returns its stream_id, or "" when
     * none matches. As side effects it sets direct_source and position, which keep their earlier
     * values when no channel matches. When names repeat, the last match wins.
     */
    private String getStreamID(String channel) {

        // Returned as is when no channel in the list has the name.
        String streamID = "";

        // Every entry is checked, not stopping at the first match.
        for (int j = 0; j < channelList.length(); j++) {
            try {
                JSONObject c = channelList.getJSONObject(j);
                //Select correct channel clicked and get its streamID
                if (c.getString("name").equals(channel)) {
                    // A channel missing stream_id or direct_source throws here and is skipped,
                    // leaving the fields from any earlier match.
                    streamID = c.getString("stream_id");
                    direct_source = c.getString("direct_source");
                    position = String.valueOf(j);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The caller uses the result as the stream id, both in the URL and as an extra.
        return streamID;

    }

    /**
     * Stops the timer thread along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The interrupt ends the thread's loop through the InterruptedException thrown by its
        // sleep.
        timer.interrupt();
    }

    /**
     * Fixes the font scale at 1.0, so text sized in sp, such as the 15 and 12 used in the grid,
     * draws at the same size whatever the system font setting.
     */
    public void adjustFontScale(Configuration configuration) {
        // Changes the passed configuration object, here the one of the current resources.
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        // Setting scaledDensity equal to density makes one sp equal one dp.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Applied to the base context's resources, which inflation and the views made afterwards
        // read.
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Converts dp to pixels as pxval * densityDpi / 160, reading the display each time. For
     * example, 10 at 320 dpi gives 20, and 5 at 240 dpi gives 7 because integer division drops the
     * half.
     */
    private int displayCalc(int pxval) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return ((pxval * metrics.densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
    }
}
