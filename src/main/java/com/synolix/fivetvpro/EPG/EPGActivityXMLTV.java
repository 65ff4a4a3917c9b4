/*
 * Shows a TV guide grid for the user's channel categories: category buttons across the top, a
 * channel column on the left and, for the chosen category, one row of program buttons per channel
 * laid against 36 hourly time labels that start at the current hour. onCreate checks for the saved
 * guide file and either loads categories or opens the update screen. Loading then runs
 * TvGetCategoriesList, TvSetupCategoriesListview, TvGetChannelsList, SetupTimeLine,
 * getEPGListFromDB and SetupChannelEPG in that order, each step reading fields the one before
 * filled: categorieslList, category_id, channelList, grid_start and programs. Program widths are
 * minutes scaled so one hour spans a quarter of the screen width, and the shared rowNumber counter
 * sets each row's height offset. The progress dialog shown at the start is closed by HideDialog
 * one second after the last row is built, and clicking a program opens playback for its channel.
 */
package com.synolix.fivetvpro.EPG;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.fivetvpro.EasySave.EasySave;
import com.synolix.fivetvpro.PlayStreamEPGActivity;
import com.synolix.fivetvpro.R;
import com.synolix.fivetvpro.UpdateContents.UpdateLiveTVEPG;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.model.StringTriple;
import com.synolix.fivetvpro.model.TwelveFieldRecord;
import com.synolix.fivetvpro.model.UserAccount;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGActivityXMLTV extends Activity {
    Context context = this;
    DatabaseHelper db;
    ContentDatabase db_stream;
    /**
     * Static, so every instance of this activity shares it. TvGetChannelsList fills it, and
     * getStreamID and the program click handler read it; the handler passes it on as both channel
     * arrays.
     */
    static JSONArray channelList = null;
    static JSONArray channelList_filtered = null;
    /**
     * Categories as JSON objects with category_id, category_name and parent_id, in database order;
     * index 0 is the category loaded first.
     */
    JSONArray categorieslList;
    ListView listview_cat_cu;
    public String category_id;
    public String category_name;
    public String channel_id;
    public String c_id;
    public String c_name;
    FrameLayout layout_cat_button, layout_epg_holder_cu, layout_channel_list_cu;
    Button cat_title, epg_title, btn_update_epg;

    JSONObject result;

    ArrayList<HashMap<String, String>> arrayContent;
    ArrayList<HashMap<String, String>> arraylist;

    ArrayList<StringTriple> cat_list = new ArrayList<StringTriple>();
    ArrayList<TwelveFieldRecord> tv_list = new ArrayList<TwelveFieldRecord>();
    ArrayList<TwelveFieldRecord> tv_list_epg = new ArrayList<TwelveFieldRecord>();

    /**
     * 1-based row of the channel being drawn by SetupChannelEPG. SetupTimeLine resets it to 0, and
     * SetupChannelEPG gives it back when program_avail ends false.
     */
    int rowNumber = 0;
    private String first_btn_title = "no";

    public String epg_id, lang;
    /**
     * grid_start, grid_end, start and end hold times as yyyyMMddHHmmss strings read and written
     * with df_epg.
     */
    public String id, start, end, description, title, itemValue, start_timestamp, stop_timestamp, grid_start, grid_end;
    /**
     * densityFactor uses integer division of densityDpi by 160, so a 480 dpi screen gives 3 and a
     * 240 dpi screen gives 1.
     */
    int display_height, display_width, densityFactor;
    private ProgressDialog dialog;
    SimpleDateFormat df_epg;

    UserAccount getUser;
    public String direct_source;


    ArrayList<TwelveFieldRecord> tv_channels_list = new ArrayList<TwelveFieldRecord>();
    int retryCount = 0;
    public String[] Ct_Values;

    /**
     * Counts program buttons placed since the last category click; the button placed while it is 0
     * requests focus.
     */
    int program_index = 0;
    /**
     * Child count of the grid holder right after the focused program button was added.
     */
    int which_btn_index = 0;

    /**
     * The whole list is scanned once for each channel, so the work grows with programs times
     * channels.
     */
    List<XmlTvParser.XmlTvProgram> programs = new ArrayList<>();

    //For Time Shift
    int timeShiftHR = 0, timeShiftMin = 0;

    private String endTime = "";

    int reloadtry = 0;
    SharedPreferences sf;
    /**
     * Created anew by each HideDialog call; onDestroy cancels its pending runnable.
     */
    Handler hideDialogHandler;
    Runnable runnableHideDialogHandler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The font scale is fixed at 1.0 before the layout is inflated, so the system text-size
        // setting does not enlarge text inside the fixed-pixel cells built below.
        adjustFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_epg_xmltv);

        dialog = new ProgressDialog(context);
        dialog.setMessage("Please Wait Loading TV Guide...");

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        display_height = dm.heightPixels;
        display_width = dm.widthPixels;
        // For example, 480 dpi gives 480 / 160 = 3, which sets the gaps between buttons.
        this.densityFactor = dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;

        sf = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        db = new DatabaseHelper(this);
        db_stream = new ContentDatabase(context);
        getUser = db.getUserAccount();

        // Both shift values are stored as strings and are parsed together when the hour key
        // exists; Config.getTimeShitXMLTV applies them to every program's start and stop time.
        if (sf.contains("timeShiftHR")) {
            timeShiftHR = Integer.parseInt(sf.getString("timeShiftHR", null));
            timeShiftMin = Integer.parseInt(sf.getString("timeShiftMin", null));
        }

        listview_cat_cu = (ListView) findViewById(R.id.listview_cat_cu);

        layout_epg_holder_cu = (FrameLayout) findViewById(R.id.layout_epg_holder_cu);
        layout_channel_list_cu = (FrameLayout) findViewById(R.id.layout_channel_list_cu);

        layout_cat_button = (FrameLayout) findViewById(R.id.layout_cat_button);
        btn_update_epg = (Button) findViewById(R.id.btn_update_epg);

        // Single formatter for all guide times: grid_start, grid_end and the shifted program times
        // all use this 14-digit form.
        df_epg = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateandTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());

        btn_update_epg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onResume reloads categories when this counter is above 0 and the guide file
                // exists, so returning from the update screen rebuilds the grid.
                reloadtry  = reloadtry + 1;
                Intent intent = new Intent(EPGActivityXMLTV.this, UpdateLiveTVEPG.class);
                startActivity(intent);
            }
        });


        FileInputStream inputStream = null;

        File file = null;
        // The stream is opened only to probe the file and is closed at once. A missing file throws
        // FileNotFoundException, which is caught here; file is already set, so exists() below
        // chooses the path.
        try {
            file = new File("/data/data/" + Config.BUNDLE_ID + "/" + "epg.xml");
            inputStream =  new FileInputStream(file);
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (file.exists()) {
            new TvGetCategoriesList().execute();
        } else {
            // As the update button does, so that onResume loads the guide on the way back.
            reloadtry = reloadtry + 1;
            Intent intent = new Intent(EPGActivityXMLTV.this, UpdateLiveTVEPG.class);
            startActivity(intent);
        }

    }
    private class TvGetCategoriesList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            categorieslList = null;
            categorieslList = new JSONArray();
            cat_list.clear();
            // cat_list is replaced by the list the database returns, so clearing it first does not
            // affect the result.
            cat_list = db_stream.getCategories();

            arrayContent = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < cat_list.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("category_id", cat_list.get(i).getFirst());
                map.put("category_name", cat_list.get(i).getSecond());
                map.put("parent_id", cat_list.get(i).getThird());
                arrayContent.add(map);

            }

            // Each map becomes one JSONObject, keeping the list order.
            categorieslList = new JSONArray(arrayContent);

            // Category names in the same order as categorieslList.
            Ct_Values = new String[categorieslList.length()];

            for (int i = 0; i < categorieslList.length(); i++) {
                try {
                    JSONObject jsonObject = categorieslList.getJSONObject(i);
                    Ct_Values[i] = jsonObject.getString("category_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // With no categories, getJSONObject(0) throws and the exception is caught, so
            // category_id keeps its earlier value, which is null on the first load.
            try {
                category_name = categorieslList.getJSONObject(0).getString("category_name");
                Config.CAT_NAME = category_name;
                category_id = categorieslList.getJSONObject(0).getString("category_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            TvSetupCategoriesListview();
        }
    }

    public void TvSetupCategoriesListview() {
        layout_cat_button.removeAllViews();

        try {
            // The first category is selected again, so a reload from onResume returns to it.
            category_id = categorieslList.getJSONObject(0).getString("category_id");
            category_name = categorieslList.getJSONObject(0).getString("category_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Config.CAT_NAME = category_name;
        int marg = 0;
        for (int i = 0; i < categorieslList.length(); i++) {
            cat_title = new Button(context);
            FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Category buttons are a quarter screen wide each and are placed side by side by their
            // left margin, with a 2 * densityFactor gap.
            param1.width = display_width / 4 - 2 * densityFactor;
            param1.setMargins(marg, 0, 0, 0);
            cat_title.setLayoutParams(param1);
            // For example, with a 1920 px wide screen each button is 480 px wide minus the gap,
            // and the next one starts 480 px further right.
            marg += display_width / 4;

            cat_title.setBackgroundColor(Color.parseColor("#032E4F"));

            // The drawable replaces the plain color set just before it as the background.
            cat_title.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_epg_list));
            cat_title.setTextSize(16f);
            cat_title.setPadding(10, 0, 0, 0);
            cat_title.setGravity(Gravity.CENTER);
            try {
                cat_title.setText(categorieslList.getJSONObject(i).getString("category_name"));
                cat_title.setTag(categorieslList.getJSONObject(i).getString("category_id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cat_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.show();
                    Button button = (Button) view;
                    // The tag holds the category_id set when the button was built.
                    category_id = String.valueOf(button.getTag());
                    category_name = button.getText().toString();
                    Config.CAT_NAME = category_name;
                    // Resetting the counter lets the first program of the new category take focus.
                    program_index = 0;
                    new TvGetChannelsList().execute();
                }
            });

            layout_cat_button.addView(cat_title);
        }
        // After the buttons are built, channels for the first category are loaded without waiting
        // for a click, when there is one.
        if (category_id != null) {
            new TvGetChannelsList().execute();
        }
    }

    private class TvGetChannelsList extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            arraylist = null;
            arraylist = new ArrayList<HashMap<String, String>>();

            tv_list.clear();

            // The twelve fields of each channel record go under fixed keys; getStreamID later
            // reads name, stream_id and direct_source from these maps.
            tv_list = db_stream.getChannels("all", category_id);

            for (int i = 0; i < tv_list.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("num", tv_list.get(i).getFirst());
                map.put("name", tv_list.get(i).getSecond());
                map.put("stream_type", tv_list.get(i).getThird());
                map.put("stream_id", tv_list.get(i).getFourth());
                map.put("stream_icon", tv_list.get(i).getFifth());
                map.put("epg_channel_id", tv_list.get(i).getSixth());
                map.put("added", tv_list.get(i).getSeventh());
                map.put("category_id", tv_list.get(i).getEighth());
                map.put("custom_sid", tv_list.get(i).getNinth());
                map.put("tv_archive", tv_list.get(i).getTenth());
                map.put("direct_source", tv_list.get(i).getEleventh());
                map.put("tv_archive_duration", tv_list.get(i).getTwelfth());
                arraylist.add(map);

            }
            channelList = new JSONArray(arraylist);


            return null;
        }

        @Override
        protected void onPostExecute(Void result1) {
            super.onPostExecute(result1);
            // Runs on the UI thread, which the view building in SetupTimeLine and the rows after
            // it requires.
            SetupTimeLine();
        }
    }
    private void SetupTimeLine() {
        // Both columns are emptied so switching category does not stack new rows on top of old
        // ones.
        layout_channel_list_cu.removeAllViews();
        layout_epg_holder_cu.removeAllViews();

        epg_title = null;
        cat_title = null;

        rowNumber = 0;
        //Set up the hourly time bar
        int marg = 0;


        try {
            // The grid starts at the top of the current hour, as returned by getCurrentDateTime.
            grid_start = getCurrentDateTime();

            Date current_start = df_epg.parse(grid_start);

            SimpleDateFormat sdf = new SimpleDateFormat("E hh:mm a");
            Calendar c = Calendar.getInstance();
            c.setTime(current_start);

            TextView txt_c_name = new TextView(context);
            FrameLayout.LayoutParams params_epg_txt = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The header width equals the logo width (display_height / 8) plus the name width
            // (display_width / 4) used by each row. Its height, display_height / 14, is the band
            // that SetupChannelEPG adds below as allign_top.
            params_epg_txt.width = display_width / 4 + (display_height / 8);
            params_epg_txt.height = display_height / 14;
            params_epg_txt.setMargins(0, 0, 0, 0);
            txt_c_name.setLayoutParams(params_epg_txt);
            txt_c_name.setTextSize(15);
            txt_c_name.setGravity(Gravity.CENTER);
            txt_c_name.setText("CHANNELS");
            txt_c_name.setBackgroundColor(Color.parseColor("#944804"));
            layout_channel_list_cu.addView(txt_c_name);

            // Builds 36 labels, for i from 0 to 35. The first shows grid_start, and each next one
            // is an hour later and a quarter screen further right, the same scale as program
            // widths.
            for (int i = 0; i <= 35; i++) {

                TextView tv1 = new TextView(context);
                if (i == 0) {
                    c.add(Calendar.HOUR, 0);
                } else {
                    c.add(Calendar.HOUR, 1);
                }

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.width = display_width / 4 - 2 * densityFactor;
                params.height = display_height / 14;
                params.setMargins(marg, 0, 0, 0);
                tv1.setGravity(Gravity.LEFT);
                tv1.setLayoutParams(params);
                tv1.setText(" " + sdf.format(c.getTime()));
                tv1.setBackgroundColor(Color.parseColor("#944804"));
                tv1.setTextSize(15);
                tv1.setPadding(0, 10, 0, 10);
                layout_epg_holder_cu.addView(tv1);

                marg += display_width / 4;
                // After the loop grid_end holds the time of the last label, which is grid_start
                // plus 35 hours.
                grid_end = df_epg.format(c.getTime());


            }

        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Rows are drawn only after the time bar, because they read grid_start.
        getEPGListFromDB();
    }

    private void getEPGListFromDB() {
        tv_channels_list.clear();
        // The channels are read again from the database here, apart from tv_list and channelList.
        tv_channels_list = db_stream.getChannels("all", category_id);
        Log.d("XCIPTV_TAG", "porgramme_" + category_id);
        EasySave easySave = new EasySave(context);
        // Programs are stored per category under this key and read back as an array of
        // XmlTvProgram.
        programs   =	easySave
                .retrieveList(
                        "porgramme_"+category_id,
                        XmlTvParser.XmlTvProgram[].class);

        for (int i = 0; i < tv_channels_list.size(); i++) {

            if (tv_channels_list != null && tv_channels_list.size() > 0) {
                // Channels with an empty sixth field, the EPG channel id that programs are matched
                // on, get no row.
                if (tv_channels_list.get(i).getSixth() != null && !tv_channels_list.get(i).getSixth().equals("")) {
                    String logo = "0";
                    // When the icon is empty or the text "null", the string "0" is passed to
                    // Picasso instead, and R.drawable.logo serves as placeholder and error image.
                    if (tv_channels_list.get(i).getFifth() != null && !tv_channels_list.get(i).getFifth().equals("") && !tv_channels_list.get(i).getFifth().equals("null"))
                        logo = tv_channels_list.get(i).getFifth();
                    SetupChannelEPG(tv_channels_list.get(i).getSixth(), tv_channels_list.get(i).getSecond(), logo);
                }
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Log.d("XCIPTV_TAG", "EPG "+"Length "+" empty");
            }
        }
        // Each row closes the dialog after it; a category without rows closes it here.
        HideDialog();
    }

    private void SetupChannelEPG(final String channelid_ref, String chel_name, String chal_logo) {

        // top is the row height and logo width, allign_top is the header band height, set_height
        // leaves a 2 px gap between rows, and set_width is the pixel width of one hour.
        int top = display_height / 8;
        int allign_top = display_height / 14;
        int set_height = (display_height / 8) - 2;
        int set_width = display_width / 4;

        int marg = 0;
        // The counter goes up before any program is checked, so the row position below uses this
        // channel's row number.
        rowNumber++;
        int row_epg_count = 0;
        boolean program_avail = false;
        for (int j = 0; j < programs.size(); j++) {

            try {
                if (programs.get(j).channel.equals(channelid_ref)) {

                    // Only programs whose shifted stop is strictly after grid_start are kept. One
                    // ending exactly at grid_start compares as "d1d2" and is skipped.
                    if (DateCompare(Config.getTimeShitXMLTV(programs.get(j).stop,timeShiftHR,timeShiftMin), grid_start).equals("larger")) {

                        program_avail = true;
                        title = programs.get(j).title;
                        start = Config.getTimeShitXMLTV(programs.get(j).start,timeShiftHR,timeShiftMin);
                        end = Config.getTimeShitXMLTV(programs.get(j).stop,timeShiftHR,timeShiftMin);

                        Date d1 = null;
                        Date d2 = null;

                        d1 = df_epg.parse(start);

                        d2 = df_epg.parse(end);



                        // The logo and name views are added for every kept program of the channel,
                        // each at the same place, so they sit on top of one another.
                        ImageView channel_logo = new ImageView(context);
                        FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        par.width = top;
                        par.height = set_height;
                        // The top margin is (rowNumber - 1) * top + allign_top. For example, with
                        // a 1080 px tall screen, top is 135 and allign_top is 77, so row 1 sits at
                        // 77 and row 2 at 212.
                        par.setMargins(0, rowNumber * top + allign_top - top, 0, 0);
                        channel_logo.setLayoutParams(par);
                        layout_channel_list_cu.addView(channel_logo);

                        Picasso.get().load(chal_logo).placeholder(R.drawable.logo).error(R.drawable.logo).fit().centerInside().into(channel_logo);

                        TextView channel_des = new TextView(context);
                        FrameLayout.LayoutParams params_d = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params_d.width = set_width;
                        params_d.height = set_height;
                        params_d.setMargins(top, rowNumber * top + allign_top - top, 0, 0);
                        channel_des.setLayoutParams(params_d);
                        channel_des.setTextSize(12);
                        channel_des.setPadding(10, 0, 0, 0);
                        channel_des.setGravity(Gravity.CENTER);
                        channel_des.setText(chel_name);
                        channel_des.setBackgroundColor(Color.parseColor("#011B32"));
                        layout_channel_list_cu.addView(channel_des);

                        epg_title = new Button(context);


                        // The first program of the row is measured from the start of the grid
                        if (row_epg_count == 0) {
                            // Minutes from grid_start to the program's end, so a program already
                            // running is cut off at the left edge of the grid.
                            int minTofist = MinDiff(df_epg.parse(grid_start), d2);

                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            // For example, with a 1920 px wide screen set_width is 480. A program
                            // stopping 45 minutes after grid_start gets 45 * 480 / 60 = 360 px,
                            // minus a 2 * densityFactor gap.
                            params.width = ((minTofist * set_width) / 60) - (2 * densityFactor);
                            params.height = set_height;
                            params.setMargins(0, rowNumber * top + allign_top - top, 0, 0);
                            epg_title.setLayoutParams(params);
                            // marg is the right edge of the last button in pixels, where the next
                            // program starts.
                            marg += (minTofist * set_width) / 60;
                        } else {
                            // Later programs take their own duration as width and start where the
                            // previous button ended, so a gap between programs in the data shows
                            // no space.
                            int minutes = MinDiff(d1, d2);
                            FrameLayout.LayoutParams params_t1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params_t1.width = (minutes * set_width) / 60 - (2 * densityFactor);
                            params_t1.height = set_height;
                            params_t1.setMargins(marg, rowNumber * top + allign_top - top, 0, 0);
                            epg_title.setLayoutParams(params_t1);
                            marg += (minutes * set_width) / 60;

                            epg_title.setBackgroundColor(Color.parseColor("#032E4F"));
                        }

                        epg_title.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_epg_list));
                        epg_title.setTextSize(12f);
                        epg_title.setPadding(10, 0, 0, 0);
                        epg_title.setGravity(Gravity.CENTER);

                        epg_title.setText(title);
                        // The tag carries the channel name, which the click handler uses to look
                        // up the stream.
                        epg_title.setTag(chel_name);

                        layout_epg_holder_cu.addView(epg_title);


                        //Request first button focus
                        if (program_index == 0) {
                            // Records the focused button's position and channel name.
                            which_btn_index = layout_epg_holder_cu.getChildCount();
                            first_btn_title = chel_name;
                            epg_title.requestFocus();
                        }

                        epg_title.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Button button = (Button) view;
                                Log.d("XCIPTV_TAG", button.getText().toString());
                                Log.d("XCIPTV_TAG", button.getTag().toString());
                                String channelName = button.getTag().toString();
                                // getStreamID also sets direct_source and position, which the
                                // lines below read, so it must run first.
                                String id = getStreamID(channelName);

                                Intent intent = new Intent(context, PlayStreamEPGActivity.class);
                                // An empty direct_source builds the live URL from the account's
                                // server, username and password plus the stream id and the
                                // extension stored under "streamFormat"; otherwise the direct
                                // source URL is used as is.
                                if (direct_source.equals("")) {
                                    String mPlaylistPath = getUser.getServerUrl() + "/live/" + getUser.getUsername() + "/" + getUser.getPassword() + "/";
                                    String currentTrackUrl = mPlaylistPath + id + "." + sf.getString("streamFormat", null);

                                    intent.putExtra("streamurl", currentTrackUrl);
                                } else
                                    intent.putExtra("streamurl", direct_source);
                                intent.putExtra("name", button.getTag().toString());

                                intent.putExtra("stream_id", id);
                                intent.putExtra("c_array", channelList.toString());
                                intent.putExtra("c_array_filtered", channelList.toString());
                                intent.putExtra("category_list", categorieslList.toString());
                                intent.putExtra("position", position);
                                context.startActivity(intent);
                            }
                        });


                        // The counter runs across all rows, so only the first program placed after
                        // a category load requests focus.
                        program_index++;
                        // From here on, this row's programs take their width from their own
                        // duration.
                        row_epg_count = 1;

                    } else {
                        // program_avail follows whichever program of this channel was checked
                        // last, not whether any button was drawn.
                        program_avail = false;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure stops checking this channel's remaining programs; views already
                // added stay in place.
                break;
            }
        }

        if (!program_avail) {
            // The row is given back when the channel had no matching program or its last one
            // checked ended by grid_start, so the next channel takes the same row.
            rowNumber--;
        }

        // Each row reschedules the dismissal, so the dialog closes one second after the last row.
        HideDialog();


    }

    private int MinDiff(Date date1, Date date2) {

        int mi = 0;
        try {
            //HH converts hour in 24 hours format (0-23), day calculation
            df_epg = new SimpleDateFormat("yyyyMMddHHmmss");
            long diff = date2.getTime() - date1.getTime();//result in millis
            if (diff < 0) {
                Date dateMax = df_epg.parse("24:00");
                Date dateMin = df_epg.parse("00:00");
                diff = dateMax.getTime() - date1.getTime();
                diff += date2.getTime() - dateMin.getTime();

            }
            // Whole days are removed before hours and minutes are counted, so the result stays
            // under one day: a 90-minute gap gives 90, and a 25-hour gap gives 60.
            int days = (int) (diff / (24 * 60 * 60 * 1000));
            diff -= days * (24 * 60 * 60 * 1000);
            int hours = (int) (diff / (60 * 60 * 1000));
            diff -= hours * (60 * 60 * 1000);
            int minutes = (int) (diff / (60 * 1000));

            mi = (hours * 60) + minutes;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return mi;

    }

    /**
     * Returns "larger" when cuFrom is after cuTo, "smaller" when it is before, and "d1d2" when
     * they are equal. Both strings are in yyyyMMddHHmmss form; when one does not parse, it returns
     * "", so the program is skipped.
     */
    private String DateCompare(String cuFrom, String cuTo) {

        String r = "";
        Date d1 = null;
        Date d2 = null;

        try {
            d1 = df_epg.parse(cuFrom);
            d2 = df_epg.parse(cuTo);
        } catch (ParseException e) {
            e.printStackTrace();
            return r;
        }

        if (d1.after(d2)) {
            r = "larger";
        } else if (d1.before(d2)) {
            r = "smaller";
        } else {
            r = "d1d2";
        }
        return r;
    }

    private String getCurrentDateTime() {
        // Replaces the last four digits, minutes and seconds, with zeros, so 14:35:27 becomes
        // 14:00:00.
        String c = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        return c.substring(0, c.length() - 4) + "0000";

    }

    public String position;
    /**
     * Scans every channel; when names repeat, the last match wins. It also sets direct_source and
     * position, returns "" when no name matches, and then leaves both fields as they were.
     */
    private String getStreamID(String channelName) {
        String id = "";
        for (int i = 0; i < channelList.length(); i++) {
            try {
                JSONObject c = channelList.getJSONObject(i);
                String name = c.getString("name");
                if (name.equals(channelName)) {
                    id = c.getString("stream_id");
                    direct_source = c.getString("direct_source");
                    position = String.valueOf(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    private void adjustFontScale(Configuration configuration) {
        // Fixing fontScale at 1.0 and setting scaledDensity equal to density makes sp sizes render
        // like dp, whatever the system text size.
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }

    private int displayCalc(int i) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts dp to pixels with integer math; for example, 10 at 480 dpi gives 10 * 480 / 160
        // = 30.
        return (i * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.v("XCIPTV_TAG", "ChannelListActivity-onResume()...");
        // The first resume after onCreate opened the update finds no guide file yet and keeps the
        // counter for the return.
        if(reloadtry > 0 && new File("/data/data/" + Config.BUNDLE_ID + "/" + "epg.xml").exists()){
            new TvGetCategoriesList().execute();
            // The counter is cleared, so later resumes, such as returning from playback, do not
            // reload the guide.
            reloadtry = 0;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending dismissal so it does not run after the activity is destroyed.
        if(runnableHideDialogHandler != null)
            hideDialogHandler.removeCallbacks(runnableHideDialogHandler);
    }

    /**
     * Debounces closing: each call cancels the pending dismissal and posts a new one, so only the
     * last call in a burst closes the dialog.
     */
    private void HideDialog(){
        if(runnableHideDialogHandler != null)
            hideDialogHandler.removeCallbacks(runnableHideDialogHandler);
        hideDialogHandler = new Handler();
        runnableHideDialogHandler = new Runnable() {
            @Override
            public void run() {
                Log.d("XCIPTV_TAG", "Disapear Dilog....");
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        };
        // The dialog closes one second after the last call, and only if it is still showing.
        hideDialogHandler.postDelayed(runnableHideDialogHandler, 1000);
    }
}
