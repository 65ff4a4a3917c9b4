/*
 * Refreshes the account's locally stored live channels, VOD, series, their categories and the TV
 * guide from its server, one AsyncTask at a time. Each data task fetches one player_api.php action
 * in doInBackground and writes the parsed array through ContentDatabase. Its onPostExecute then
 * either starts the next task or calls showFailed, so the order is fixed by which task each
 * callback starts. The shared jsonResult field carries each step's outcome from the worker thread
 * to its UI callback. The static Config.XCIPTV_PROCESS_STATUS marks a refresh as running, so a
 * second one is refused. The last step saves the xmltv.php guide to epg.xml, builds per-category
 * programme lists with XmlTvParser and EasySave, and records download times in SharedPreferences.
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
import android.widget.Toast;

import com.synolix.fivetvpro.EPG.XmlTvParser;
import com.synolix.fivetvpro.EasySave.EasySave;
import com.synolix.fivetvpro.R;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.StringTriple;
import com.synolix.fivetvpro.model.TwelveFieldRecord;
import com.synolix.fivetvpro.model.UserAccount;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hosts the refresh screen. Its fields are shared between the UI thread and whichever task is
 * running, and only one task runs at a time because each is started from the previous one's
 * onPostExecute.
 */
public class UpdateContents extends Activity {
    /**
     * Set to this in the constructor, but only used from onCreate on, once the activity is
     * attached and can act as a Context.
     */
    Context context;
    SharedPreferences prefs;
    DatabaseHelper databaseHelper;
    /**
     * Written by every data task and read back in processEpgData for the stored categories and
     * their channels.
     */
    ContentDatabase contentDatabase;
    UserAccount userAccount;
    TextView txtTvStatus, txtVodStatus, txtSeriesStatus, txtEpgStatus, txtInfo;
    ProgressBar progressBar;
    Button cancelButton;
    ArrayList<HashMap<String, String>> categoryList;
    /**
     * Reassigned by every task in turn. It holds only the most recent step's response, or null
     * when that reply was no JSON array, which stops the chain.
     */
    public JSONArray jsonResult;
    JSONArray streamsJson, categoriesJson;
    private String processStatus = "yes";
    /**
     * Null until the series categories step succeeds; kept so onBackPressed can cancel the guide
     * download.
     */
    EpgDownloadTask epgTask = null;
    SimpleDateFormat dateFormat;
    private String currentTime;
    /**
     * Cutoff string from Config.AddHrToDateTime(30), set at the start of each processEpgData run
     * and compared against each programme's stop value. The constructor sets it to an empty
     * string.
     */
    String endTime;

    /**
     * programs holds everything returned by XmlTvParser.parse(); programmes holds the filtered
     * subset for the category currently being saved.
     */
    List<XmlTvParser.XmlTvProgram> programs = new ArrayList<>();
    List<XmlTvParser.XmlTvProgram> programmes = new ArrayList<>();
    ArrayList<StringTriple> categories = new ArrayList<>();
    ArrayList<TwelveFieldRecord> channels = new ArrayList<>();
    /**
     * Channel ids already scanned within the current category, so a channel listed twice in one
     * category contributes its programmes only once.
     */
    List<String> addedChannels;

    public UpdateContents() {
        this.context = this;
        this.endTime = "";
        this.addedChannels = new ArrayList<String>();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_update_contents);
        // prefs receives epg_dl_time after the guide is processed and tvvodseries_dl_time after
        // the series categories are stored.
        this.prefs = this.context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        this.databaseHelper = new DatabaseHelper(this.context);
        this.contentDatabase = new ContentDatabase(this.context);
        // Every task reads the server URL, username and password from this account to build its
        // request URL.
        this.userAccount = this.databaseHelper.getUserAccount();
        this.txtTvStatus = (TextView) this.findViewById(R.id.txt_tv_status);
        this.txtVodStatus = (TextView) this.findViewById(R.id.txt_vod_status);
        this.txtSeriesStatus = (TextView) this.findViewById(R.id.txt_series_status);
        this.txtEpgStatus = (TextView) this.findViewById(R.id.txt_epg_status);
        this.txtInfo = (TextView) this.findViewById(R.id.txt_info);
        this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // The bar appears only when live streams start downloading.
        this.progressBar.setVisibility(View.GONE);
        // processStatus stays "no" until series categories finish or a step fails. Together with
        // the disabled cancel button, this keeps the user on this screen through the database
        // steps.
        this.processStatus = "no";
        this.cancelButton.setEnabled(false);
        this.cancelButton.setText("Please Wait...");
        // Starts the chain: live streams, live categories, VOD streams, VOD categories,
        // series, series categories and finally the TV guide.
        if (Config.XCIPTV_PROCESS_STATUS == 0) {
            // Set on the UI thread before the first task starts, so a refresh started while this
            // one runs sees 1 and shows the busy dialog instead. It is reset to 0 by showFailed,
            // by the guide step's success, or by the back button once that is allowed.
            Config.XCIPTV_PROCESS_STATUS = 1;
            new LiveStreamsTask().execute();
        } else {
            // The flag is left untouched here because the running refresh owns it; the dialog's OK
            // button closes this screen.
            this.showDialog("Another Background Process is running please try again Later.");
        }
        // The button is enabled only by showFailed or by the guide step's success, and both clear
        // the busy flag first, so finish needs no reset here.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                UpdateContents.this.finish();
            }
        });
    }

    /**
     * Runs on the guide task's worker thread, and only after epg.xml has downloaded without error.
     * For each stored category it collects that category's channels, keeps the matching programmes
     * and saves them as one list. The work grows with categories times channels times programmes,
     * because the full programme list is scanned once for each new channel.
     */
    private void processEpgData() {
        this.endTime = Config.AddHrToDateTime(30);
        Log.d("XCIPTV_TAG", "END Time -----------" + this.endTime);
        Log.d("XCIPTV_TAG", "Schedule Job processPorgrammeData Started");
        this.programs = XmlTvParser.parse().programs;
        this.categories.clear();
        this.categories = this.contentDatabase.getCategories();
        for (int m = 0; m < this.categories.size(); ++m) {
            final String categoryId = this.categories.get(m).getFirst();
            this.channels.clear();
            // "all" and the category id select the channels. Each record's sixth field is the id
            // compared with program.channel below.
            this.channels = this.contentDatabase.getChannels("all", categoryId);
            // programmes holds one category's selection at a time. It is cleared here so each
            // saved list has only that category's channels; addedChannels is cleared with it, so a
            // channel listed in several categories is saved under each of them.
            this.programmes.clear();
            this.addedChannels.clear();
            for (int j = 0; j < this.channels.size(); ++j) {
                final String channelId = this.channels.get(j).getSixth();
                if (!this.addedChannels.contains(channelId)) {
                    this.addedChannels.add(channelId);
                    // Keep the programmes of this channel that end before the computed end time
                    for (final XmlTvParser.XmlTvProgram program : this.programs) {
                        if (program.channel.equals(channelId) && Config.DateCompare(program.stop, this.endTime).equals("smaller")) {
                            this.programmes.add(program);
                        }
                    }
                }
            }
            // A list is saved for every category, empty ones included, under "porgramme_" plus the
            // id; for example, category 12 gives "porgramme_12". Readers must use the same
            // spelling.
            new EasySave(this).saveList("porgramme_" + categoryId, this.programmes);
        }
        // HH is the 24-hour field. The same pattern is used for tvvodseries_dl_time, so both
        // stored times must be parsed with it.
        this.dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        this.currentTime = this.dateFormat.format(new Date());
        final SharedPreferences.Editor edit = this.prefs.edit();
        // Written only after every category's list has been saved, so the stored time marks a
        // guide update that ran to the end.
        edit.putString("epg_dl_time", this.currentTime);
        edit.apply();
        edit.commit();
        Log.d("XCIPTV_TAG", "processPorgrammeData Completed");
    }

    /**
     * status is the label of the failing section: txtTvStatus for both live steps, txtVodStatus
     * for both VOD steps, txtSeriesStatus for both series steps and txtEpgStatus for the guide.
     */
    private void showFailed(final TextView status) {
        // A step whose reply could not be read or saved stops the chain: the user sees which part
        // failed and can close, and the busy flag is free for another try.
        status.setText("Failed!");
        this.txtInfo.setText("Update failed. Please try again later.");
        this.progressBar.setVisibility(View.GONE);
        this.cancelButton.setText("Close");
        this.cancelButton.setEnabled(true);
        this.processStatus = "yes";
        Config.XCIPTV_PROCESS_STATUS = 0;
    }

    /**
     * Uses the application context, so the toast shown just before finish() in the guide step is
     * not tied to this activity.
     */
    private void showToast(final String message) {
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // processStatus turns "yes" in SeriesCategoriesTask.onPostExecute in the same UI-thread
        // callback that creates epgTask, or when a step fails, before epgTask is set. Before that
        // point the back button does nothing.
        if (this.processStatus.equals("yes")) {
            // A cancelled AsyncTask calls onCancelled instead of onPostExecute, and its
            // doInBackground skips processEpgData unless that had already started, so no programme
            // lists or epg_dl_time are written for a download cut short.
            if (this.epgTask != null) {
                this.epgTask.cancel(true);
            }
            Config.XCIPTV_PROCESS_STATUS = 0;
            this.finish();
        }
    }

    /**
     * Shown only when another refresh is running. The single button dismisses the dialog and
     * closes the screen, which is the on-screen way out, because back is ignored while
     * processStatus is "no" and the cancel button stays disabled.
     */
    private void showDialog(final String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this.context).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        final View dialogView = LayoutInflater.from(this.context).inflate(R.layout.xcip_dialog_single_btn, null);
        dialog.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.txt_title_xd)).setText(message);
        final Button button = (Button) dialogView.findViewById(R.id.button_yes);
        button.setText("OK");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                dialog.dismiss();
                UpdateContents.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Downloads the guide to epg.xml and then processes it. The Boolean result is false only when
     * building the URL, connecting, reading or writing the file threw an exception.
     */
    private class EpgDownloadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateContents.this.txtEpgStatus.setText("Updating...");
            UpdateContents.this.txtInfo.setText("Now Updating TV Guide. Please wait...");
            UpdateContents.this.showToast("TV Guide Download Started");
        }

        @Override
        protected Boolean doInBackground(final Void... array) {
            UpdateContents.this.categoriesJson = null;
            UpdateContents.this.categoriesJson = new JSONArray();
            UpdateContents.this.streamsJson = null;
            UpdateContents.this.streamsJson = new JSONArray();
            // The request carries the credentials in the query string, while the log line below
            // prints only the server and path.
            final String urlString = UpdateContents.this.userAccount.getServerUrl() + "/xmltv.php?username=" + UpdateContents.this.userAccount.getUsername() + "&password=" + UpdateContents.this.userAccount.getPassword();
            Log.d("XCIPTV_TAG", UpdateContents.this.userAccount.getServerUrl() + "/xmltv.php");
            try {
                final URL url = new URL(urlString);
                final URLConnection connection = url.openConnection();
                connection.connect();
                final int contentLength = connection.getContentLength();
                // The guide is read from the connection above, which also gives the content length.
                final InputStream inputStream = connection.getInputStream();
                // The guide is kept in a directory named after Config.BUNDLE_ID under /data/data,
                // created when missing. FileOutputStream truncates epg.xml, so each download
                // replaces the previous file.
                final File file = new File("/data/data/" + Config.BUNDLE_ID);
                if (!file.exists()) {
                    file.mkdir();
                }
                final FileOutputStream fileOutputStream = new FileOutputStream(file + "/epg.xml");
                final byte[] buffer = new byte[1024];
                long total = 0L;
                int lastProgress = 0;
                // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while (true) {
                    final int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    final int progress = (int)total * 100 / contentLength;
                    int nextProgress = lastProgress;
                    if (progress % 10 == 0) {
                        nextProgress = lastProgress;
                        if (lastProgress != progress) {
                            nextProgress = progress;
                        }
                    }
                    // Only the first read bytes are written, because the last chunk is usually
                    // shorter than the buffer.
                    fileOutputStream.write(buffer, 0, read);
                    lastProgress = nextProgress;
                }
                inputStream.close();
                fileOutputStream.close();
            }
            catch (MalformedURLException ex) {
                ex.printStackTrace();
                return false;
            }
            catch (FileNotFoundException ex2) {
                ex2.printStackTrace();
                return false;
            }
            catch (IOException ex3) {
                ex3.printStackTrace();
                return false;
            }
            // A failed download returns above, so only a whole epg.xml is processed, here off the
            // UI thread. A task cancelled by the back button skips it.
            if (!this.isCancelled()) {
                UpdateContents.this.processEpgData();
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean downloaded) {
            super.onPostExecute(downloaded);
            // false comes only from one of the catch blocks in doInBackground; processing of the
            // guide is not part of this check.
            if (!downloaded) {
                UpdateContents.this.showFailed(UpdateContents.this.txtEpgStatus);
                return;
            }
            UpdateContents.this.txtEpgStatus.setText("Completed!");
            UpdateContents.this.showToast("TV Guide Download Completed!");
            // Invisible rather than gone, so the bar keeps its layout space.
            UpdateContents.this.progressBar.setVisibility(View.INVISIBLE);
            UpdateContents.this.txtInfo.setText("Processing EPG Data.");
            UpdateContents.this.cancelButton.setText("Close");
            UpdateContents.this.cancelButton.setEnabled(true);
            // Both flags are cleared before finish, so a later visit to this screen can start a
            // new refresh.
            UpdateContents.this.processStatus = "yes";
            Config.XCIPTV_PROCESS_STATUS = 0;
            UpdateContents.this.finish();
        }
    }

    /**
     * Final server step before the guide. It stores the series categories and, on success, records
     * tvvodseries_dl_time and starts the guide download.
     */
    private class SeriesCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateContents.this.txtInfo.setText("Now Updating Sereis Categories. Please wait...");
        }

        @Override
        protected Void doInBackground(final Void... array) {
            UpdateContents.this.categoryList = new ArrayList<HashMap<String, String>>();
            UpdateContents.this.jsonResult = new JSONArray();
            final String urlString = UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?username=" + UpdateContents.this.userAccount.getUsername() + "&password=" + UpdateContents.this.userAccount.getPassword() + "&action=get_series_categories";
            Log.d("XCIPTV_TAG", UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?action=get_series_categories");
            final String jsonFromUrl = new WebServiceAdapter().getJSONFromUrl(urlString);
            try {
                // A reply that is not a JSON array throws JSONException here, before anything from
                // this step reaches the database.
                UpdateContents.this.jsonResult = new JSONArray(jsonFromUrl);
                UpdateContents.this.contentDatabase.addSeriesCategories(UpdateContents.this.jsonResult);
            }
            catch (JSONException ex) {
                // A response that isn't a JSON array stops the chain in onPostExecute.
                ex.printStackTrace();
                UpdateContents.this.jsonResult = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void void1) {
            super.onPostExecute(void1);
            // A null result here also skips the tvvodseries_dl_time write and the guide download.
            if (UpdateContents.this.jsonResult == null) {
                UpdateContents.this.showFailed(UpdateContents.this.txtSeriesStatus);
                return;
            }
            UpdateContents.this.txtSeriesStatus.setText("Completed!");
            UpdateContents.this.showToast("Series Download Completed!");
            UpdateContents.this.processStatus = "yes";
            final SharedPreferences.Editor edit = UpdateContents.this.prefs.edit();
            edit.putString("tvvodseries_dl_time", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date()));
            edit.apply();
            edit.commit();
            // Stored in the field so onBackPressed can cancel this download.
            UpdateContents.this.epgTask = new EpgDownloadTask();
            UpdateContents.this.epgTask.execute();
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Streams added to Local Databse");
        }
    }

    /**
     * Its Long result is always null. As in the other data steps, success is signalled by
     * jsonResult being non-null when onPostExecute runs.
     */
    private class SeriesStreamsTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateContents.this.txtSeriesStatus.setText("Updating...");
            UpdateContents.this.txtInfo.setText("Now Updating Series. Please wait...");
        }

        @Override
        protected Long doInBackground(final Void... array) {
            UpdateContents.this.categoryList = new ArrayList<HashMap<String, String>>();
            // jsonResult starts as an empty array and ends as the parsed reply or null. AsyncTask
            // makes this worker-thread write visible to onPostExecute on the UI thread.
            UpdateContents.this.jsonResult = new JSONArray();
            final String urlString = UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?username=" + UpdateContents.this.userAccount.getUsername() + "&password=" + UpdateContents.this.userAccount.getPassword() + "&action=get_series";
            Log.d("XCIPTV_TAG", UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?action=get_series");
            final String jsonFromUrl = new WebServiceAdapter().getJSONFromUrl(urlString);
            try {
                UpdateContents.this.jsonResult = new JSONArray(jsonFromUrl);
                UpdateContents.this.contentDatabase.addSeries(UpdateContents.this.jsonResult);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                UpdateContents.this.jsonResult = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Long n) {
            super.onPostExecute(n);
            // A null result means the series reply was not a JSON array, so the series categories
            // and guide steps are never started.
            if (UpdateContents.this.jsonResult == null) {
                UpdateContents.this.showFailed(UpdateContents.this.txtSeriesStatus);
                return;
            }
            Log.d("XCIPTV_TAG", "-----Completed - All Series Categoires added to Local Databse");
            new SeriesCategoriesTask().execute();
        }
    }

    /**
     * Stores the VOD categories. On success it starts the series step and marks the VOD section
     * done.
     */
    private class VodCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateContents.this.txtInfo.setText("Now Updating VOD Categories. Please wait...");
        }

        @Override
        protected Void doInBackground(final Void... array) {
            UpdateContents.this.categoryList = new ArrayList<HashMap<String, String>>();
            UpdateContents.this.jsonResult = new JSONArray();
            final String urlString = UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?username=" + UpdateContents.this.userAccount.getUsername() + "&password=" + UpdateContents.this.userAccount.getPassword() + "&action=get_vod_categories";
            Log.d("XCIPTV_TAG", UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?action=get_vod_categories");
            final String jsonFromUrl = new WebServiceAdapter().getJSONFromUrl(urlString);
            try {
                UpdateContents.this.jsonResult = new JSONArray(jsonFromUrl);
                UpdateContents.this.contentDatabase.addVodCategories(UpdateContents.this.jsonResult);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                UpdateContents.this.jsonResult = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void void1) {
            super.onPostExecute(void1);
            if (UpdateContents.this.jsonResult == null) {
                UpdateContents.this.showFailed(UpdateContents.this.txtVodStatus);
                return;
            }
            // execute runs the next task's onPreExecute at once on this thread, so the series
            // label shows "Updating..." just before the VOD label turns "Completed!".
            new SeriesStreamsTask().execute();
            UpdateContents.this.txtVodStatus.setText("Completed!");
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Categoires added to Local Databse");
        }
    }

    /**
     * Stores the VOD streams, and its success starts the VOD categories step. The VOD label stays
     * "Updating..." until that step completes.
     */
    private class VodStreamsTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateContents.this.txtVodStatus.setText("Updating...");
            UpdateContents.this.txtInfo.setText("Now Updating VODs. Please wait...");
        }

        @Override
        protected Long doInBackground(final Void... array) {
            UpdateContents.this.categoryList = new ArrayList<HashMap<String, String>>();
            UpdateContents.this.jsonResult = new JSONArray();
            final String urlString = UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?username=" + UpdateContents.this.userAccount.getUsername() + "&password=" + UpdateContents.this.userAccount.getPassword() + "&action=get_vod_streams";
            Log.d("XCIPTV_TAG", UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?action=get_vod_streams");
            final String jsonFromUrl = new WebServiceAdapter().getJSONFromUrl(urlString);
            try {
                UpdateContents.this.jsonResult = new JSONArray(jsonFromUrl);
                UpdateContents.this.contentDatabase.addVodStreams(UpdateContents.this.jsonResult);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                UpdateContents.this.jsonResult = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Long n) {
            super.onPostExecute(n);
            // A null result stops the chain before the VOD categories are requested.
            if (UpdateContents.this.jsonResult == null) {
                UpdateContents.this.showFailed(UpdateContents.this.txtVodStatus);
                return;
            }
            new VodCategoriesTask().execute();
            Log.d("XCIPTV_TAG", "-----Completed - All VOD Streams added to Local Databse");
        }
    }

    /**
     * Stores the live categories without touching the live label, which the streams step already
     * set to "Completed!". If this step fails, showFailed overwrites that label.
     */
    private class LiveCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateContents.this.txtInfo.setText("Now Updating Live TV Categories. Please wait...");
        }

        @Override
        protected Void doInBackground(final Void... array) {
            UpdateContents.this.categoryList = new ArrayList<HashMap<String, String>>();
            UpdateContents.this.jsonResult = new JSONArray();
            final String urlString = UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?username=" + UpdateContents.this.userAccount.getUsername() + "&password=" + UpdateContents.this.userAccount.getPassword() + "&action=get_live_categories";
            Log.d("XCIPTV_TAG", UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?action=get_live_categories");
            final String jsonFromUrl = new WebServiceAdapter().getJSONFromUrl(urlString);
            try {
                UpdateContents.this.jsonResult = new JSONArray(jsonFromUrl);
                UpdateContents.this.contentDatabase.addLiveCategories(UpdateContents.this.jsonResult);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                UpdateContents.this.jsonResult = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void void1) {
            super.onPostExecute(void1);
            // A null result here leaves the database holding only the live streams added by the
            // previous step.
            if (UpdateContents.this.jsonResult == null) {
                UpdateContents.this.showFailed(UpdateContents.this.txtTvStatus);
                return;
            }
            Log.d("XCIPTV_TAG", "-----Completed - TV Categories added to Local Databse");
            new VodStreamsTask().execute();
        }
    }

    /**
     * First step of the chain, started from onCreate after the busy flag is taken. It shows the
     * progress bar, which stays visible until a step fails or the guide step hides it.
     */
    public class LiveStreamsTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            UpdateContents.this.txtTvStatus.setText("Updating....");
            UpdateContents.this.progressBar.setVisibility(View.VISIBLE);
            UpdateContents.this.txtInfo.setText("Now Updating Live TV Channels. Please wait...");
        }

        @Override
        protected Long doInBackground(final Void... array) {
            UpdateContents.this.categoryList = new ArrayList<HashMap<String, String>>();
            // The empty array is only a placeholder; the parsed reply or null replaces it before
            // onPostExecute reads it.
            UpdateContents.this.jsonResult = new JSONArray();
            final String urlString = UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?username=" + UpdateContents.this.userAccount.getUsername() + "&password=" + UpdateContents.this.userAccount.getPassword() + "&action=get_live_streams";
            Log.d("XCIPTV_TAG", UpdateContents.this.userAccount.getServerUrl() + "/player_api.php?action=get_live_streams");
            final String jsonFromUrl = new WebServiceAdapter().getJSONFromUrl(urlString);
            try {
                UpdateContents.this.jsonResult = new JSONArray(jsonFromUrl);
                // Cleared once per refresh, only when the live streams have been read, so a server
                // that answers with no list leaves the stored content in place. Every later step
                // only adds to the database after this.
                UpdateContents.this.contentDatabase.clearAll();
                UpdateContents.this.contentDatabase.addLiveStreams(UpdateContents.this.jsonResult);
            }
            catch (JSONException ex) {
                ex.printStackTrace();
                UpdateContents.this.jsonResult = null;
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(final Long n) {
            super.onPostExecute(n);
            if (UpdateContents.this.jsonResult == null) {
                UpdateContents.this.showFailed(UpdateContents.this.txtTvStatus);
                return;
            }
            // The live label is marked done here, even though the live categories still follow.
            UpdateContents.this.txtTvStatus.setText("Completed!");
            Log.d("XCIPTV_TAG", "-----Completed - All Live Streams added to Local Databse");
            new LiveCategoriesTask().execute();
        }
    }
}
