/*
 * Runs as a scheduled Android job that refreshes the programme guide: it downloads an XMLTV file
 * from the user's server, filters its programmes per live-TV category and saves one list per
 * category. onStartJob hands off to doBackgroundWork, which starts DownloadEPGXML only when
 * channels exist, the shared Config.XCIPTV_PROCESS_STATUS flag is 0, and the last guide download
 * was over six hours ago. DownloadEPGXML writes epg.xml, then calls processPorgrammeData, which
 * saves the filtered lists, stores the time under "epg_dl_time" and sets the flag back to 0. The
 * other inner tasks form a chain in which each onPostExecute starts the next: live streams, live
 * categories, VOD streams, VOD categories, series, series categories, then the guide download. The
 * job is ended with jobFinished right away when no download is started, and otherwise from
 * DownloadEPGXML's onPostExecute.
 */
package com.synolix.fivetvpro.Util;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.synolix.fivetvpro.EPG.XmlTvParser;
import com.synolix.fivetvpro.EasySave.EasySave;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class EPGJobService extends JobService
{
    /**
     * Set by onStopJob and read by the download loop, which stops reading and skips parsing once
     * it is true.
     */
    private boolean jobCancelled = false;
    /**
     * Static, so these arrays are shared by every instance and task; channelList holds the last
     * API response parsed, and channel and programme are replaced at the start of each guide
     * download.
     */
    static JSONArray channelList, channel, programme;
    DatabaseHelper db = new DatabaseHelper(this);
    static ArrayList<HashMap<String, String>> arraylist;
    ContentDatabase db_stream = new ContentDatabase(this);
    /**
     * programs holds every parsed programme; programs1 and ch_Values are reused as working buffers
     * for one category at a time in processPorgrammeData.
     */
    List<XmlTvParser.XmlTvProgram> programs = new ArrayList<>();
    List<XmlTvParser.XmlTvProgram> programs1 = new ArrayList<>();
    ArrayList<StringTriple> cat_list = new ArrayList<>();
    ArrayList<TwelveFieldRecord> tv_list_epg = new ArrayList<>();
    List<String> ch_Values = new ArrayList<String>();
    /**
     * Upper bound on programme stop times, set at the start of processPorgrammeData.
     */
    String endTime = "";
    SharedPreferences sf;
    /**
     * Loaded in doBackgroundWork; every task builds its request URL from it, so no task may run
     * before doBackgroundWork has set it.
     */
    UserAccount getUser;
    SimpleDateFormat dateFormat;
    private String now;
    /**
     * Kept so DownloadEPGXML.onPostExecute, which has no parameters of its own, can end this job.
     */
    private JobParameters jobParams;

    @Override
    public boolean onStartJob(JobParameters job)
    {
        Log.d("XCIPTV_TAG","Schedule Job started");
        jobParams = job;
        doBackgroundWork(job);
        // Returning true tells the system the work goes on after this method returns, so every
        // path must later call jobFinished.
        return true;
    }

    private void doBackgroundWork(JobParameters job)
    {
        // Holds "epg_dl_time", the formatted time of the last finished guide download, read here
        // and written by processPorgrammeData.
        sf = getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        // Stays 0 if either date fails to parse, and 0 is not over 6, so a bad stored time skips
        // the download instead of forcing one.
        int hrs = 0;
        getUser = db.getUserAccount();

        if(db_stream.getTvChannelCount() > 0)
        {
            // 0 means no other refresh is running; both download branches below set it to 1 before
            // starting the task so an overlapping run backs off.
            if(Config.XCIPTV_PROCESS_STATUS == 0) {

                if(sf.contains("epg_dl_time"))
                {
                    try {
                        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        // The current time is formatted and parsed back so it has the same
                        // whole-second precision as the stored value it is compared with.
                        now = dateFormat.format(new Date());
                        Date currentTime = dateFormat.parse(now);
                        Date lastDownloadTime = dateFormat.parse(sf.getString("epg_dl_time", null));
                        hrs = Config.TimeDifferenceInHours(lastDownloadTime, currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    // Strictly more than six: a difference of 7 downloads, a difference of exactly
                    // 6 skips.
                    if (hrs > 6) {
                        Config.XCIPTV_PROCESS_STATUS = 1;
                        new DownloadEPGXML().execute();
                    } else {
                        Log.d("XCIPTV_TAG", "Skipping EPG Download. EPG Downloaded Less than 6 hrs ago.");
                        jobFinished(job, false);
                    }
                }
                else
                {
                    // With no stored time the guide has never been downloaded, so the age check is
                    // skipped.
                    Config.XCIPTV_PROCESS_STATUS = 1;
                    new DownloadEPGXML().execute();
                }
            }
            else
            {
                Log.d("XCIPTV_TAG","Another Porcess is running...");
                jobFinished(job, false);
            }
        }else {
            Log.d("XCIPTV_TAG","TV Channels Database is empty...");
            jobFinished(job, false);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d("XCIPTV_TAG","Schedule Job cancelled before completion");
        jobCancelled = true;
        // Returning true asks the system to reschedule the stopped job; the flag makes the running
        // download loop stop.
        return true;
    }

    private void processPorgrammeData()
    {
        // Cut-off returned by Config.AddHrToDateTime(30); programmes are kept only if they stop
        // before it.
        endTime = Config.AddHrToDateTime(30);
        Log.d("XCIPTV_TAG","END Time -----------" + endTime);

        Log.d("XCIPTV_TAG","Schedule Job processPorgrammeData Started");
        // Parsed only after a complete download has rewritten epg.xml, since DownloadEPGXML calls
        // this method only then.
        programs = XmlTvParser.parse().programs;

        //Prepare EPG for cats
        cat_list.clear();
        cat_list = db_stream.getCategories();

        // For each category the channel list is fetched, matching programmes are collected into
        // programs1, and the result is saved under that category's key.
        for (int i=0; i<cat_list.size(); i++){
            String cat_id = cat_list.get(i).getFirst();
            tv_list_epg.clear();
            tv_list_epg = db_stream.getChannels("all", cat_id);

            programs1.clear();
            ch_Values.clear();
            for (int j = 0; j < tv_list_epg.size(); j++) {
                // The sixth field is the channel key matched against each programme's channel
                // attribute.
                String ch = tv_list_epg.get(j).getSixth();
                // A channel listed twice in one category is matched once, so its programmes are
                // not added twice; each distinct channel scans the whole programme list once.
                if(!ch_Values.contains(ch))
                {
                    ch_Values.add(ch);
                    for(XmlTvParser.XmlTvProgram p : programs)
                    {
                        if(p.channel.equals(ch))
                        {
                            // Keeps a programme only when Config.DateCompare reports its stop time
                            // as "smaller" than endTime, dropping programmes that end after the
                            // cut-off.
                            if(Config.DateCompare(p.stop, endTime).equals("smaller"))
                            {
                                programs1.add(p);
                            }
                        }
                    }
                }
            }
            // Key is the category id with a fixed prefix, e.g. id 5 gives "porgramme_5"; programs1
            // was cleared at the start of this category, so the list holds only this category's
            // programmes.
            new EasySave(EPGJobService.this).saveList("porgramme_"+cat_id, programs1);
        }

        dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Written in the same pattern doBackgroundWork parses, so the next run can compute the age
        // of this download.
        now = dateFormat.format(new Date());
        SharedPreferences.Editor se = sf.edit();
        se.putString("epg_dl_time", now);
        se.apply();
        se.commit();
        Log.d("XCIPTV_TAG","Schedule Job processPorgrammeData Started");
        Log.d("XCIPTV_TAG","=-=-=-=-=-=Schudle Job finished=-=-=-=-=-=");
        // Releases the busy flag so the next scheduled run can start a download.
        Config.XCIPTV_PROCESS_STATUS = 0;
    }

    /**
     * Downloads the XMLTV guide into epg.xml in the app data directory, then parses and saves it
     * on the same background thread.
     */
    public class DownloadEPGXML extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG","Schedule Job DownloadEPGXML Started");
        }

        protected String doInBackground(Void... voids) {

            channel = null;
            channel = new JSONArray();
            programme = null;
            programme = new JSONArray();

            // The credentials travel as query parameters; the log line below prints only the
            // server address and script path.
            String url_epg = getUser.getServerUrl() + "/xmltv.php?username=" + getUser.getUsername() + "&password=" + getUser.getPassword();
            Log.d("XCIPTV_TAG", getUser.getServerUrl() + "/xmltv.php");
            InputStream is = null;
            FileOutputStream fos = null;
            boolean downloaded = false;
            try {
                URL url = new URL(url_epg);
                URLConnection ucon = url.openConnection();
                ucon.connect();
                // Used only as the divisor of the progress percentage below.
                int lenghtOfFile = ucon.getContentLength();

                //Define InputStreams to read from the URLConnection.
                is = ucon.getInputStream();
                // Directory path built from Config.BUNDLE_ID; created when absent so the
                // FileOutputStream can open the file.
                File myDirectory = new File("/data/data/" + Config.BUNDLE_ID);
                if (!myDirectory.exists()) {
                    myDirectory.mkdir();
                }
                // Opening the stream replaces any earlier epg.xml, so a stopped download leaves a
                // partial file there.
                fos = new FileOutputStream(myDirectory + "/epg.xml");

                // Download in progress
                byte[] buffer = new byte[1024];
                long total = 0;
                int bufferLength = 0;
                int lastBarVal = 0;
                int barVal;
                // The cancel flag is checked before each read, so onStopJob ends the download
                // within one 1024-byte chunk.
                while (!jobCancelled && (bufferLength = is.read(buffer)) != -1) {
                    total += bufferLength;
                    // Percentage of bytes read: 512000 of 1024000 gives 51200000 / 1024000 = 50.
                    barVal = (int) total * 100 / lenghtOfFile;
                    if (barVal % 10 == 0 && lastBarVal != barVal) {
                        lastBarVal = barVal;
                    }
                    fos.write(buffer, 0, bufferLength);
                }
                is.close();
                fos.close();
                // True only when the loop reached end of stream without a stop; any exception
                // skips this line and leaves it false.
                downloaded = !jobCancelled;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closes the streams when an exception skipped the close calls inside the try
                // block.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Only a whole download is parsed and timed; after a failed or stopped one the saved guide stays.
            if (downloaded) {
                processPorgrammeData();
            } else {
                // Without parsing, processPorgrammeData does not run, so the flag is released here
                // instead.
                Config.XCIPTV_PROCESS_STATUS = 0;
            }
            return "result";
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG","Schedule Job DownloadEPGXML Canceled");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG","Schedule Job DownloadEPGXML Completed");
            // Runs on the main thread after doInBackground; false means the system does not
            // reschedule, whatever the outcome.
            jobFinished(jobParams, false);
        }
    }

    /**
     * Fetches the series categories, stores them, records "tvvodseries_dl_time", then starts the
     * guide download as the last link in the chain.
     */
    public class SeriesGetCategoriesList extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG","Schedule Job SeriesGetCategoriesList Started");
        }

        protected String doInBackground(Void... voids) {
            arraylist = new ArrayList<HashMap<String, String>>();
            channelList = new JSONArray();

            String urlVodCat = getUser.getServerUrl()+"/player_api.php?username="+getUser.getUsername()+"&password="+getUser.getPassword()+"&action=get_series_categories";
            Log.d("XCIPTV_TAG", getUser.getServerUrl()+"/player_api.php?action=get_series_categories");
            WebServiceAdapter ws = new WebServiceAdapter();
            String json = ws.getJSONFromUrl(urlVodCat);
            try {
                // A response that is not a JSON array throws here, so the database is not updated,
                // but onPostExecute still starts the next task.
                channelList = new JSONArray(json);
                db_stream.addSeriesCategories(channelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG","Schedule Job SeriesGetCategoriesList Canceled");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG","Schedule Job SeriesGetCategoriesList Completed");
            // Same time pattern as "epg_dl_time", stored under a separate key for the catalogue
            // refresh.
            dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            now = dateFormat.format(new Date());
            SharedPreferences.Editor se = sf.edit();
            se.putString("tvvodseries_dl_time", now);
            se.apply();
            se.commit();
            // Starts the guide download without setting Config.XCIPTV_PROCESS_STATUS itself; its
            // onPostExecute ends the job through jobParams.
            new DownloadEPGXML().execute();
        }
    }

    /**
     * Fetches the full series list into the database, then starts SeriesGetCategoriesList.
     */
    public class SeriesGetList extends AsyncTask<Void, Integer, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG","Schedule Job SeriesGetList Started");
        }

        protected String doInBackground(Void... voids) {
            arraylist = new ArrayList<HashMap<String, String>>();
            channelList = new JSONArray();

            String urlVodCat = getUser.getServerUrl()+"/player_api.php?username="+getUser.getUsername()+"&password="+getUser.getPassword()+"&action=get_series";
            Log.d("XCIPTV_TAG", getUser.getServerUrl()+"/player_api.php?action=get_series");

            WebServiceAdapter ws = new WebServiceAdapter();
            String json = ws.getJSONFromUrl(urlVodCat);

            try {
                channelList = new JSONArray(json);
                // Stored only if the response parsed as a JSON array; on failure the chain still
                // continues.
                db_stream.addSeries(channelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG","Schedule Job SeriesGetList Canceled");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG","Schedule Job SeriesGetList Completed");
            new SeriesGetCategoriesList().execute();
        }
    }

    /**
     * Fetches the VOD categories into the database, then starts SeriesGetList.
     */
    public class VODGetCategoriesList extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG","Schedule Job VODGetCategoriesList Started");
        }

        protected String doInBackground(Void... voids) {
            arraylist = new ArrayList<HashMap<String, String>>();
            channelList = new JSONArray();

            String urlVodCat = getUser.getServerUrl()+"/player_api.php?username="+getUser.getUsername()+"&password="+getUser.getPassword()+"&action=get_vod_categories";
            Log.d("XCIPTV_TAG", getUser.getServerUrl()+"/player_api.php?action=get_vod_categories");
            WebServiceAdapter ws = new WebServiceAdapter();
            String json = ws.getJSONFromUrl(urlVodCat);

            try {
                channelList = new JSONArray(json);
                db_stream.addVodCategories(channelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "result";
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG","Schedule Job VODGetCategoriesList Canceled");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG","Schedule Job VODGetCategoriesList Completed");
            new SeriesGetList().execute();
        }
    }

    /**
     * Fetches the VOD streams into the database, then starts VODGetCategoriesList.
     */
    public class VodGetList extends AsyncTask<Void, Integer, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG","Schedule Job VodGetList Started");
        }

        protected String doInBackground(Void... voids) {
            arraylist = new ArrayList<HashMap<String, String>>();
            channelList = new JSONArray();

            String urlVodCat = getUser.getServerUrl()+"/player_api.php?username="+getUser.getUsername()+"&password="+getUser.getPassword()+"&action=get_vod_streams";
            Log.d("XCIPTV_TAG", getUser.getServerUrl()+"/player_api.php?action=get_vod_streams");
            WebServiceAdapter ws = new WebServiceAdapter();
            String json = ws.getJSONFromUrl(urlVodCat);

            try {
                channelList = new JSONArray(json);
                db_stream.addVodStreams(channelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG","Schedule Job VodGetList Canceled");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG","Schedule Job VodGetList Completed");
            new VODGetCategoriesList().execute();
        }
    }

    /**
     * Fetches the live categories into the database, then starts VodGetList.
     */
    public class TvGetCategoriesList extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG","Schedule Job TvGetCategoriesList Started");
        }

        protected String doInBackground(Void... voids) {
            arraylist = new ArrayList<HashMap<String, String>>();
            channelList = new JSONArray();

            String urlTvCat = getUser.getServerUrl()+"/player_api.php?username="+getUser.getUsername()+"&password="+getUser.getPassword()+"&action=get_live_categories";
            Log.d("XCIPTV_TAG", getUser.getServerUrl()+"/player_api.php?action=get_live_categories");
            WebServiceAdapter ws = new WebServiceAdapter();
            String json = ws.getJSONFromUrl(urlTvCat);

            try {
                channelList = new JSONArray(json);
                // Refills the categories table that TvGetChannelsList emptied before its own
                // request.
                db_stream.addLiveCategories(channelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "result";
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG","Schedule Job TvGetCategoriesList Canceled");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("XCIPTV_TAG","Schedule Job TvGetCategoriesList Completed");
            new VodGetList().execute();
        }
    }

    /**
     * First link of the catalogue chain: replaces the live streams, then starts
     * TvGetCategoriesList.
     */
    public class TvGetChannelsList extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("XCIPTV_TAG","=-=-=-=-=-=Scuedule Job Started=-=-=-=-=-=");
            Log.d("XCIPTV_TAG","Schedule Job TvGetChannelsList Started");
        }

        protected String doInBackground(Void... voids) {

            // Both tables are emptied before the request, so a response that fails to parse leaves
            // live streams empty until the next refresh; categories are refilled by the next task.
            db_stream.clearLiveStreams();
            db_stream.clearLiveCategories();
            arraylist = new ArrayList<HashMap<String, String>>();
            channelList = new JSONArray();

            String urlTvStreams = getUser.getServerUrl()+"/player_api.php?username="+getUser.getUsername()+"&password="+getUser.getPassword()+"&action=get_live_streams";
            Log.d("XCIPTV_TAG", getUser.getServerUrl()+"/player_api.php?action=get_live_streams");
            WebServiceAdapter ws = new WebServiceAdapter();
            String json = ws.getJSONFromUrl(urlTvStreams);

            try {
                channelList = new JSONArray(json);
                db_stream.addLiveStreams(channelList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The result is not used; onPostExecute only starts the next task.
            return null;
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.d("XCIPTV_TAG","Schedule Job TvGetChannelsList Canceled");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Started before the completion log line, so that line appears after the next task's
            // start-up log.
            new TvGetCategoriesList().execute();
            Log.d("XCIPTV_TAG","Schedule Job TvGetChannelsList Completed");
        }
    }
}
