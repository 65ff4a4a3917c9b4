/*
 * Downloads live channels, VODs and series, each with its categories, from the account's server
 * through player_api.php, stores them in the local content database, and shows progress on one
 * screen. onCreate claims the shared busy flag in Config and starts the first of six AsyncTasks.
 * Each task fetches one action on a worker thread and writes it through ContentDatabase. Its
 * UI-thread onPostExecute then either starts the next task or stops the chain through showFailed.
 * The tasks can share the jsonArray field as their success signal only because they run one after
 * another, and the last task frees the flag and closes the screen.
 */
package com.synolix.fivetvpro.UpdateContents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.synolix.fivetvpro.R;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class UpdateTvVodSeries extends Activity {
    DatabaseHelper accountManager;
    UserAccount account;
    ContentDatabase contentDatabase;
    /**
     * Holds the reply of the running task. Each task resets it to an empty array before fetching
     * and sets it to null when the reply does not parse, and onPostExecute treats null as failure.
     * A reply of [] parses, so it counts as success with nothing stored.
     */
    public JSONArray jsonArray;
    TextView tvStatusText, vodStatusText, seriesStatusText, infoText;
    /**
     * The activity itself, used below to build the database helpers and the dialog.
     */
    Context context = this;
    Button   cancelButton;
    SharedPreferences preferences;
    ProgressBar progressBar;
    ArrayList<HashMap<String, String>> items;
    /**
     * Checked with equals, so Back closes the screen only when this is exactly "yes".
     */
    private String canExit = "yes";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update_tv_vods_series);
        preferences = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        accountManager = new DatabaseHelper(context);
        contentDatabase = new ContentDatabase(context);
        // Read once, so every request in the chain uses the same server URL, username and
        // password.
        account = accountManager.getUserAccount();

        tvStatusText = findViewById(R.id.txt_tv_status);
        vodStatusText = findViewById(R.id.txt_vod_status);
        seriesStatusText = findViewById(R.id.txt_series_status);
        infoText = findViewById(R.id.txt_info);

        cancelButton = findViewById(R.id.btn_cancel);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // Enabled again only by showFailed or by the last task, so neither this button nor Back
        // can leave the screen while a chain runs.
        cancelButton.setEnabled(false);
        cancelButton.setText("Please Wait...");
        // Each task starts the next one when it finishes:
        // live streams, live categories, VOD streams, VOD categories, series, series categories.
        if(Config.XCIPTV_PROCESS_STATUS==0)
        {
            // Zero means no update is running. Claiming 1 before the first task starts means a
            // second copy of this screen opened meanwhile takes the else branch and only shows the
            // dialog.
            Config.XCIPTV_PROCESS_STATUS=1;
            // Back is ignored until the last task finishes or a step fails.
            canExit = "no";
            new LiveStreamsTask().execute();
        }else
        {
            // Nothing is fetched on this path. The dialog's OK closes the screen and leaves the
            // flag as the running update set it.
            showMessageDialog("Another Background Process is running please try again Later.");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is enabled only after the chain has ended in either way, and by then
                // the flag is already 0, so finishing needs no cleanup.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The busy flag is released by the last task or a failed step, not here: this screen may
        // be one opened while another update runs.
        if(canExit.equals("yes"))
        {
            finish();
        }
    }

    private void showFailed(TextView statusText) {
        // A step whose reply could not be read stops the chain: the user sees which part failed
        // and can close, and the busy flag is free for another try.
        progressBar.setVisibility(View.GONE);
        statusText.setText("Failed!");
        infoText.setText("Update failed. Please try again later.");
        cancelButton.setText("Close");
        cancelButton.setEnabled(true);
        canExit = "yes";
        Config.XCIPTV_PROCESS_STATUS=0;
    }

    private void showMessageDialog(final String info) {
        View view;
        final AlertDialog dialog;
        view = LayoutInflater.from(context).inflate(R.layout.xcip_dialog_single_btn, null);
        dialog = new AlertDialog.Builder(context).create();
        // Color.parseColor reads #4f000000 as ARGB, which is black with alpha 0x4f (79 of 255), so
        // the screen behind stays partly visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        dialog.setView(view);

        TextView titleText = view.findViewById(R.id.txt_title_xd);
        titleText.setText(info);

        final Button btnYes = view.findViewById(R.id.button_yes);
        btnYes.setText("OK");
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The flag is not touched here, because on this path it belongs to the update that
                // is already running.
                finish();
            }
        });
        dialog.show();
    }

    /**
     * First link of the chain. It is the only task that shows the progress bar and the only one
     * that clears stored content. Its Long result is always null and is not read.
     */
    public class LiveStreamsTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvStatusText.setText("Updating....");
            progressBar.setVisibility(View.VISIBLE);
            infoText.setText("Now Updating Live TV Channels. Please wait...");
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            items= new ArrayList<>();
            // A fresh non-null array, so that the null check in onPostExecute reflects only this
            // fetch.
            jsonArray = new JSONArray();

            // For server URL S, user U and password P, this builds
            // S/player_api.php?username=U&password=P&action=get_live_streams, with the values
            // joined as stored. The other five tasks differ only in the action.
            String urlString = account.getServerUrl() + "/" + "player_api.php?username=" + account.getUsername() + "&password=" + account.getPassword() + "&action=get_live_streams";
            // The logged form leaves out the username and password and shows only the server and
            // the action.
            Log.d("XCIPTV_TAG", account.getServerUrl() + "/" + "player_api.php?action=get_live_streams");
            WebServiceAdapter wsa = new WebServiceAdapter();
            // Runs on the AsyncTask worker thread, so the blocking network read stays off the UI
            // thread.
            String jsonStream = wsa.getJSONFromUrl(urlString);
            try {
                // Only JSONException is caught. A reply that is not a JSON array, such as an
                // object, throws here and marks the step failed.
                jsonArray = new JSONArray(jsonStream);
                // Cleared only once the live streams have been read, so a server that answers
                // with no list leaves the stored content in place.
                contentDatabase.clearAll();
                contentDatabase.addLiveStreams(jsonArray);
            } catch (JSONException e){
                e.printStackTrace();
                jsonArray = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Runs on the UI thread after doInBackground has returned, so the next task starts
            // only after this one's database writes are finished.
            if (jsonArray == null) {
                showFailed(tvStatusText);
                return;
            }
            tvStatusText.setText("Completed!");
            Log.d("XCIPTV_TAG", "-----Completed - All Live Streams added to Local Databse");
            new LiveCategoriesTask().execute();
        }
    }

    /**
     * Adds categories without clearing first and relies on the clearAll done by LiveStreamsTask.
     * The TV row already reads Completed, and a failure here overwrites it with Failed.
     */
    private class LiveCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText("Now Updating Live TV Categories. Please wait...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            items= new ArrayList<>();
            jsonArray = new JSONArray();
            String urlString = account.getServerUrl() + "/" + "player_api.php?username=" + account.getUsername() + "&password=" + account.getPassword() + "&action=get_live_categories";
            Log.d("XCIPTV_TAG", account.getServerUrl() + "/" + "player_api.php?action=get_live_categories");
            WebServiceAdapter wsa = new WebServiceAdapter();
            String jsonStream = wsa.getJSONFromUrl(urlString);
            try {
                jsonArray = new JSONArray(jsonStream);
                contentDatabase.addLiveCategories(jsonArray);
            } catch (JSONException e){
                e.printStackTrace();
                jsonArray = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (jsonArray == null) {
                showFailed(tvStatusText);
                return;
            }
            Log.d("XCIPTV_TAG", "-----Completed - TV Categories added to Local Databse");
            new VodStreamsTask().execute();
        }
    }

    /**
     * Sets the VOD row to Updating but leaves Completed to VodCategoriesTask, so the row covers
     * both VOD steps.
     */
    private class VodStreamsTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            vodStatusText.setText("Updating...");
            infoText.setText("Now Updating VODs. Please wait...");
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            items= new ArrayList<>();
            jsonArray = new JSONArray();
            String urlString = account.getServerUrl() + "/" + "player_api.php?username=" + account.getUsername() + "&password=" + account.getPassword() + "&action=get_vod_streams";
            Log.d("XCIPTV_TAG", account.getServerUrl() + "/" + "player_api.php?action=get_vod_streams");
            WebServiceAdapter wsa = new WebServiceAdapter();
            String jsonStream = wsa.getJSONFromUrl(urlString);
            try {
                jsonArray = new JSONArray(jsonStream);
                // Rows are added on top of what the earlier steps wrote in this run, because only
                // the first step clears the database.
                contentDatabase.addVodStreams(jsonArray);
            } catch (JSONException e){
                e.printStackTrace();
                jsonArray = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (jsonArray == null) {
                showFailed(vodStatusText);
                return;
            }
            // Starting the next task before logging makes no difference, since execute queues the
            // background work and returns.
            new VodCategoriesTask().execute();
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Streams added to Local Databse");
        }
    }

    private class VodCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText("Now Updating VOD Categories. Please wait...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            items= new ArrayList<>();
            jsonArray = new JSONArray();
            String urlString = account.getServerUrl() + "/" + "player_api.php?username=" + account.getUsername() + "&password=" + account.getPassword() + "&action=get_vod_categories";
            Log.d("XCIPTV_TAG", account.getServerUrl() + "/" + "player_api.php?action=get_vod_categories");
            WebServiceAdapter wsa = new WebServiceAdapter();
            String jsonStream = wsa.getJSONFromUrl(urlString);
            try {
                jsonArray = new JSONArray(jsonStream);
                contentDatabase.addVodCategories(jsonArray);
            } catch (JSONException e){
                e.printStackTrace();
                jsonArray = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (jsonArray == null) {
                showFailed(vodStatusText);
                return;
            }
            // execute runs SeriesTask.onPreExecute at once on this thread, so the series row reads
            // Updating just before the VOD row reads Completed. The two rows are separate views,
            // so the order is not visible.
            new SeriesTask().execute();
            vodStatusText.setText("Completed!");
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Categoires added to Local Databse");
        }
    }

    /**
     * Sets the series row to Updating. As with the VOD pair, only the categories step that follows
     * writes Completed.
     */
    private class SeriesTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            seriesStatusText.setText("Updating...");
            infoText.setText("Now Updating Series. Please wait...");
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            items= new ArrayList<>();
            jsonArray = new JSONArray();
            String urlString = account.getServerUrl() + "/" + "player_api.php?username=" + account.getUsername() + "&password=" + account.getPassword() + "&action=get_series";
            Log.d("XCIPTV_TAG", account.getServerUrl() + "/" + "player_api.php?action=get_series");
            WebServiceAdapter wsa = new WebServiceAdapter();
            String jsonStream = wsa.getJSONFromUrl(urlString);
            try {
                jsonArray = new JSONArray(jsonStream);
                // A parse failure here stops the chain before any series categories are fetched,
                // but the series rows already written by this call stay in the database.
                contentDatabase.addSeries(jsonArray);
            } catch (JSONException e){
                e.printStackTrace();
                jsonArray = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (jsonArray == null) {
                showFailed(seriesStatusText);
                return;
            }
            Log.d("XCIPTV_TAG", "-----Completed - All Series Categoires added to Local Databse");
            new SeriesCategoriesTask().execute();
        }
    }

    /**
     * Last link of the chain. On success it restores the exit state itself instead of calling
     * showFailed, then closes the screen.
     */
    private class SeriesCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            infoText.setText("Now Updating Sereis Categories. Please wait...");
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            items= new ArrayList<>();
            jsonArray = new JSONArray();
            String urlString = account.getServerUrl() + "/" + "player_api.php?username=" + account.getUsername() + "&password=" + account.getPassword() + "&action=get_series_categories";
            Log.d("XCIPTV_TAG", account.getServerUrl() + "/" + "player_api.php?action=get_series_categories");
            WebServiceAdapter wsa = new WebServiceAdapter();
            String jsonStream = wsa.getJSONFromUrl(urlString);
            try {
                jsonArray = new JSONArray(jsonStream);
                contentDatabase.addSeriesCategories(jsonArray);
            } catch (JSONException e){
                e.printStackTrace();
                jsonArray = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (jsonArray == null) {
                showFailed(seriesStatusText);
                return;
            }
            progressBar.setVisibility(View.GONE);
            seriesStatusText.setText("Completed!");
            infoText.setText("All Contents have been Updated!");
            cancelButton.setText("Close");
            cancelButton.setEnabled(true);
            canExit = "yes";
            // Freed here on success. showFailed frees it when a step's reply does not parse, so
            // another update can start in either case.
            Config.XCIPTV_PROCESS_STATUS=0;
            // The screen closes straight away, so the Close label and the completion text set
            // above are shown only until it goes.
            finish();
        }
    }
}
