/*
 * Refreshes stored live TV streams and categories and the TV guide through a chain of background
 * tasks on one screen. LoadStreamsTask fetches the stream list, empties both live tables and
 * stores the streams. Its onPostExecute starts LoadCategoriesTask, whose onPostExecute starts
 * DownloadEpgTask; that task writes the XMLTV file to disk, then filters programmes per category
 * and saves them. A static busy flag in Config stops a second screen from starting the chain while
 * one runs, and the failure, back-cancel, completion and Close paths set it back to 0. The status
 * texts, the cancel button and canCancel show the current step and decide whether back or Close
 * may end the screen.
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
 * Network and database work stays in each task's doInBackground, while every view change happens
 * in onPreExecute, onPostExecute or onCancelled, which AsyncTask runs on the main thread.
 */
public class UpdateLiveTVEPG extends Activity {
    SharedPreferences prefs;
    /**
     * Set when the instance is constructed; it is used for preferences, both database helpers and
     * the dialog builder.
     */
    Context context = this;
    UserAccount loginInfo;
    DatabaseHelper databaseHelper;
    ContentDatabase contentDatabase;
    Button cancelButton;
    TextView txtTvStatus, txtEpgStatus, txtInfo;
    ProgressBar progressBar;

    /**
     * Written by whichever JSON task is in doInBackground and read in that task's onPostExecute,
     * where null means the reply was not a JSON array. The tasks never overlap, so they can share
     * this field.
     */
    public JSONArray jsonResults;
    ArrayList<HashMap<String, String>> categoriesList;
    JSONArray epgEntriesJson, liveStreamsJson;

    SimpleDateFormat dateFormat;
    private String lastUpdateTime;

    /**
     * This holds "yes" or "no". It is "no" from the start of the stream load until the category
     * step finishes or a step fails, and back presses are ignored during that time.
     */
    private String canCancel = "yes";
    /**
     * Stays null until the category step succeeds, so onBackPressed only touches the busy flag
     * once the guide download has begun.
     */
    DownloadEpgTask epgTask = null;

    /**
     * Working lists for processProgrammeData: every parsed programme, and the subset kept for the
     * category being handled.
     */
    List<XmlTvParser.XmlTvProgram> xmlTvPrograms = new ArrayList<>();
    List<XmlTvParser.XmlTvProgram> programmesToSave = new ArrayList<>();
    ArrayList<StringTriple> categories = new ArrayList<>();
    ArrayList<TwelveFieldRecord> channels = new ArrayList<>();
    SimpleDateFormat xmlTvDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    String endTime = "";
    /**
     * A list, so each contains check is a linear scan of the ids seen in the current category.
     */
    List<String> processedChannelIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_livetv_epg);

        // The preference file is named by Config.BUNDLE_ID, and the guide completion time is later
        // written into it.
        prefs = context.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        databaseHelper = new DatabaseHelper(context);
        contentDatabase = new ContentDatabase(context);
        // Read once here; its server URL, username and password build every request below.
        loginInfo = databaseHelper.getUserAccount();

        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        lastUpdateTime = dateFormat.format(new Date());

        txtTvStatus = (TextView) findViewById(R.id.txt_tv_status);
        txtEpgStatus = (TextView) findViewById(R.id.txt_epg_status);
        txtInfo = (TextView) findViewById(R.id.txt_info);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // Stays disabled while the chain runs; showFailed, the guide task's onCancelled and its
        // onPostExecute enable it again.
        cancelButton.setEnabled(false);
        cancelButton.setText("Please Wait...");

        // The flag is static, so it is seen across screen instances. 0 means free, and it is set
        // to 1 before the first task starts so any later screen sees it as busy.
        if (Config.XCIPTV_PROCESS_STATUS == 0) {
            Config.XCIPTV_PROCESS_STATUS = 1;
            // The steps run in a fixed order. Streams load first, then categories, then the guide
            // download, then programme processing in the same task. Each task is started from the
            // previous task's onPostExecute, so no two run at once.
            LoadStreamsTask streamsTask = new LoadStreamsTask();
            streamsTask.execute();
        } else {
            // The flag is left alone because it belongs to the running update. canCancel is still
            // "yes" and epgTask is null, so back closes this screen without touching the flag.
            showSingleButtonDialog("Another Background Process is running please try again Later.");
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is disabled until processing ends, the download is cancelled or a
                // step fails.
                // Pressing it releases the busy flag so another update can start.
                Config.XCIPTV_PROCESS_STATUS = 0;
                finish();
            }
        });

    }

    private void processProgrammeData() {
        // The cutoff is computed once per run. Each programme's stop is compared with it through
        // Config.DateCompare, and only the "smaller" result keeps the programme.
        endTime = Config.AddHrToDateTime(30);
        Log.d("XCIPTV_TAG", "END Time -----------" + endTime);

        Log.d("XCIPTV_TAG", "Schedule Job processPorgrammeData Started");
        // Called from the guide task's doInBackground after epg.xml has been fully written, so
        // parsing and the loops below run off the UI thread, and the whole programme list stays in
        // memory.
        xmlTvPrograms = XmlTvParser.parse().programs;
        categories.clear();
        // These categories come from the table that LoadCategoriesTask has just refilled; getFirst
        // is used as the category id.
        categories = contentDatabase.getCategories();
        // Per category, keep the programmes of channels not seen yet that end before the cutoff
        for (int cat = 0; cat < categories.size(); cat++) {
            String category_id = categories.get(cat).getFirst();
            channels.clear();
            channels = contentDatabase.getChannels("all", category_id);
            programmesToSave.clear();
            // Cleared per category, so a channel that appears in several categories has its
            // programmes saved under each of them.
            processedChannelIds.clear();
            for (int i = 0; i < channels.size(); i++) {
                // getSixth is the id compared with each programme's channel, and the two strings
                // must be exactly equal.
                String channel_id = channels.get(i).getSixth();
                // For a category listing channel ids a, b, a, the second a is skipped, so a's
                // programmes are added once. Each new channel scans the whole programme list, so
                // the work per category is channels times programmes.
                if (!processedChannelIds.contains(channel_id)) {
                    processedChannelIds.add(channel_id);
                    for (XmlTvParser.XmlTvProgram xmlTvProgram : xmlTvPrograms) {
                        if (xmlTvProgram.channel.equals(channel_id) && (Config.DateCompare(xmlTvProgram.stop, endTime).equals("smaller"))) {
                            programmesToSave.add(xmlTvProgram);
                        }
                    }
                }
            }
            // One list is saved for each category under "porgramme_" plus its id, so category 7
            // gives "porgramme_7". A category with no matching programmes is still passed an empty
            // list.
            EasySave easySave = new EasySave(this);
            easySave.saveList("porgramme_" + category_id, programmesToSave);
        }

        // The completion time is stored under "epg_dl_time", with the 24-hour clock.
        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        lastUpdateTime = dateFormat.format(new Date());
        // This runs on the guide task's background thread, so the synchronous write done by commit
        // does not block the UI.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("epg_dl_time", lastUpdateTime);
        editor.apply();
        editor.commit();
        Log.d("XCIPTV_TAG", "processPorgrammeData Completed");
    }

    private void showFailed(TextView status) {
        // A step whose reply could not be read stops the chain: the user sees which part failed
        // and can close, and the busy flag is free for another try.
        progressBar.setVisibility(View.GONE);
        status.setText("Failed!");
        txtInfo.setText("Update failed. Please try again later.");
        cancelButton.setText("Close");
        cancelButton.setEnabled(true);
        canCancel = "yes";
        Config.XCIPTV_PROCESS_STATUS = 0;
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Back only works when canCancel is "yes". It cancels a running guide download and
        // releases the busy flag before closing. Only the instance that started the guide
        // download holds the flag; a screen opened while another update runs leaves it alone.
        if (canCancel.equals("yes")) {
            // After cancel(true), AsyncTask calls onCancelled instead of onPostExecute once
            // doInBackground returns. The screen finishes right away either way.
            if (epgTask != null) {
                epgTask.cancel(true);
                Config.XCIPTV_PROCESS_STATUS = 0;
            }
            finish();
        }
    }

    /**
     * The second step. It runs only after LoadStreamsTask has stored the streams, and it fills the
     * categories table that step emptied.
     */
    private class LoadCategoriesTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txtInfo.setText("Now Updating Live TV Categories. Please wait...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            categoriesList = new ArrayList<>();
            jsonResults = new JSONArray();

            // The credentials travel in the query string. The logged URL below leaves them out.
            String path = loginInfo.getServerUrl() + "/player_api.php?username=" + loginInfo.getUsername() + "&password=" + loginInfo.getPassword() + "&action=get_live_categories";

            Log.d("XCIPTV_TAG", loginInfo.getServerUrl() + "/player_api.php?action=get_live_categories");

            WebServiceAdapter web = new WebServiceAdapter();
            String result = web.getJSONFromUrl(path);
            try {
                jsonResults = new JSONArray(result);
                // If the reply cannot be parsed, the categories table stays empty from the stream
                // step while the new streams remain.
                contentDatabase.addLiveCategories(jsonResults);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonResults = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (jsonResults == null) {
                showFailed(txtTvStatus);
                return;
            }
            txtTvStatus.setText("Completed!");
            showToast("Live TV Download Completed!");

            Log.d("XCIPTV_TAG", "-----Completed - All Live Streams added to Local Databse");
            // Set to "yes" before the download starts, so back can cancel the guide task through
            // epgTask.
            canCancel = "yes";
            epgTask = new DownloadEpgTask();
            epgTask.execute();
        }
    }

    /**
     * The last step. Its Boolean result is false only when the download throws; otherwise it is
     * true, even when a cancel skipped the processing.
     */
    private class DownloadEpgTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txtEpgStatus.setText("Updating...");
            txtInfo.setText("Now Updating TV Guide and Processing Program Data.");
            showToast("TV Guide Download Started");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            epgEntriesJson = null;
            epgEntriesJson = new JSONArray();

            liveStreamsJson = null;
            liveStreamsJson = new JSONArray();
            // The guide comes back as an XMLTV file that is streamed to disk rather than parsed as
            // JSON.
            String path = loginInfo.getServerUrl() + "/xmltv.php?username=" + loginInfo.getUsername() + "&password=" + loginInfo.getPassword();

            Log.d("XCIPTV_TAG", loginInfo.getServerUrl() + "/xmltv.php");
            int count;
            try {
                URL url = new URL(path);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                // Taken from the response headers and used only to work out the percentage.
                int lenghtOfFile = conexion.getContentLength();
                // download the file, from the connection that gave its length
                InputStream input = conexion.getInputStream();
                // mkdir creates only the last directory level, so the parent must already exist.
                File dir = new File("/data/data/" + Config.BUNDLE_ID);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // Opened without append, so each run replaces any earlier epg.xml.
                FileOutputStream output = new FileOutputStream(dir + "/epg.xml");
                byte data[] = new byte[1024];
                long total = 0;
                int lastProgress = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Whole-number percent. With a length of 10240, reading 1024 bytes gives 1024
                    // * 100 / 10240 = 10, and lastProgress then records 10.
                    int progress = (int) total * 100 / lenghtOfFile;
                    if (progress % 10 == 0 && lastProgress != progress) {
                        lastProgress = progress;
                    }
                    output.write(data, 0, count);
                }
                input.close();
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // Only a whole download is processed, here off the UI thread. A task cancelled by the
            // back button skips it.
            if (!isCancelled()) {
                processProgrammeData();
            }
            return true;
        }

        @Override
        protected void onCancelled() {
            // This does not reset the busy flag. onBackPressed has already reset it and finished
            // the screen.
            Toast.makeText(getApplicationContext(), "asynctack cancelled.....", Toast.LENGTH_SHORT).show();
            cancelButton.setText("Close");
            cancelButton.setEnabled(true);
            canCancel = "yes";
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            super.onPostExecute(downloaded);
            // false comes only from the download's catch blocks. A failed download never reaches
            // processing.
            if (!downloaded) {
                showFailed(txtEpgStatus);
                return;
            }
            txtEpgStatus.setText("Completed!");
            showToast("TV Guide Download Completed!");
            progressBar.setVisibility(View.INVISIBLE);
            txtInfo.setText("Processing EPG Data.");
            cancelButton.setText("Close");
            cancelButton.setEnabled(true);
            canCancel = "yes";
            // The flag is released before finish, so once the guide has been saved a new update
            // can start at once.
            Config.XCIPTV_PROCESS_STATUS = 0;
            finish();
        }
    }

    /**
     * The first step. It is the only task started from onCreate, and only when the busy flag was
     * free.
     */
    public class LoadStreamsTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            txtTvStatus.setText("Updating....");
            progressBar.setVisibility(View.VISIBLE);
            txtInfo.setText("Now Updating Live TV Channels. Please wait...");
            // Back is ignored from here on, because neither this task nor the category task is
            // kept in a field that onBackPressed could cancel.
            canCancel = "no";
        }

        @Override
        protected Long doInBackground(Void... voids) {
            categoriesList = new ArrayList<>();
            jsonResults = new JSONArray();

            String path = loginInfo.getServerUrl() + "/player_api.php?username=" + loginInfo.getUsername() + "&password=" + loginInfo.getPassword() + "&action=get_live_streams";

            Log.d("XCIPTV_TAG", loginInfo.getServerUrl() + "/player_api.php?action=get_live_streams");

            WebServiceAdapter web = new WebServiceAdapter();
            String result = web.getJSONFromUrl(path);
            try {
                jsonResults = new JSONArray(result);
                // Both tables are emptied only once the streams have been read. If the response is
                // not a JSON array, the stored streams and categories stay as they were.
                contentDatabase.clearLiveStreams();
                contentDatabase.clearLiveCategories();
                contentDatabase.addLiveStreams(jsonResults);

            } catch (JSONException e) {
                e.printStackTrace();
                jsonResults = null;
            }
            // The returned Long is always null. onPostExecute judges success by jsonResults
            // instead.
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // A reply that was not a JSON array leaves the stored tables as they were, and the
            // chain stops here.
            if (jsonResults == null) {
                showFailed(txtTvStatus);
                return;
            }
            LoadCategoriesTask categoriesTask = new LoadCategoriesTask();
            categoriesTask.execute();
        }
    }

    /**
     * Used only when the busy flag was already set. It shows the message with a single OK button.
     */
    private void showSingleButtonDialog(String message) {
        LayoutInflater dialogInflater = LayoutInflater.from(this);
        View dialogView = dialogInflater.inflate(R.layout.xcip_dialog_single_btn, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final AlertDialog dialog = dialogBuilder.create();
        // The colour is an ARGB string, so the dialog's backdrop is partly transparent black.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#4f000000")));
        dialog.setView(dialogView);

        TextView txtTitle = (TextView) dialogView.findViewById(R.id.txt_title_xd);
        txtTitle.setText(message);

        Button buttonYes = (Button) dialogView.findViewById(R.id.button_yes);
        buttonYes.setText("OK");
        buttonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Closes both the dialog and the screen. The busy flag is left as is, because this
                // instance never set it.
                finish();
            }
        });
        dialog.show();
    }
}
