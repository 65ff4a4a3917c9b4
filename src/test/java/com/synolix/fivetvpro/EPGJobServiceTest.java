/*
 * Runs the scheduled guide download job as the system would, through Robolectric's service setup
 * and onStartJob, and checks when it saves the per-category programme lists held by EasySave. Each
 * runJob call deletes category 1's saved list, runs the job until it reports finished, and reports
 * whether 24 programmes were saved again. Each call therefore shows whether that run downloaded.
 * The tests cover the cases that skip a download: no channels, a recent epg_dl_time, an update
 * already running, or a refused download. They also cover a channel listed in two categories. The
 * default time zone is saved before the tests and restored after each.
 */
package com.synolix.fivetvpro;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolix.fivetvpro.EPG.XmlTvParser;
import com.synolix.fivetvpro.EasySave.EasySave;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.EPGJobService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scheduled guide job, created and started as the system runs a job. */
@RunWith(RobolectricTestRunner.class)
public class EPGJobServiceTest {
    AppDriver driver;
    Application app;
    SharedPreferences prefs;
    /**
     * Taken before any test changes the default zone; tearDown puts it back.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        // The app's own preferences file, keyed by its bundle id; it holds epg_dl_time.
        prefs = app.getSharedPreferences(Config.BUNDLE_ID, 0);
        Config.XCIPTV_PROCESS_STATUS = 0;
    }

    @After
    public void tearDown() {
        driver.stop();
        TimeZone.setDefault(zone);
    }

    /** Runs the job until it tells the system it is done; true when it saved the guide lists. */
    boolean runJob() throws Exception {
        // With the list removed first, a list of 24 afterwards can only come from this run.
        app.deleteFile("porgramme_1");
        // The job reads nothing from its JobParameters.
        EPGJobService job = Robolectric.setupService(EPGJobService.class);
        // onStartJob returning true means the work carries on after it returns; settle lets it run
        // to the end.
        assertTrue(job.onStartJob(null));
        driver.settle();
        // Asserted for skipped runs too, so every path tested here must end the job.
        assertTrue("job finished", shadowOf(job).getIsJobFinished());
        // The served guide gives category 1 24 programmes; any other count is reported as not
        // saved.
        return guide("1") == 24;
    }

    int guide(String category) {
        // Lists are stored under "porgramme_" plus the category id.
        return new EasySave(app).retrieveList("porgramme_" + category, XmlTvParser.XmlTvProgram[].class).size();
    }

    @Test
    public void jobDownloadsGuideUnlessFreshBusyOrEmpty() throws Exception {
        TestState.signedIn(app, driver);
        // Signed in but with no streams stored, there is nothing to save.
        assertFalse("no channels yet", runJob());

        TestState.contentLoaded(app, driver);
        assertTrue("never downloaded", runJob());
        assertEquals(0, Config.XCIPTV_PROCESS_STATUS);

        String now = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
        // epg_dl_time is written as MM/dd/yyyy HH:mm:ss; only the first 10 characters, the date,
        // are compared, so a run that crosses a second still matches.
        assertEquals(now.substring(0, 10), prefs.getString("epg_dl_time", "").substring(0, 10));
        assertFalse("downloaded less than 6 hours ago", runJob());

        // A time in 2000 is far more than six hours back, so only the busy status can stop the
        // next run.
        prefs.edit().putString("epg_dl_time", "01/01/2000 01:00:00").commit();
        Config.XCIPTV_PROCESS_STATUS = 1;
        assertFalse("another update running", runJob());
        // A skipped run leaves the status as it found it.
        assertEquals(1, Config.XCIPTV_PROCESS_STATUS);

        Config.XCIPTV_PROCESS_STATUS = 0;
        assertTrue("downloaded long ago", runJob());

        // Evening here (18:xx): a download seven hours ago, before noon, is due again.
        TimeZone.setDefault(new SimpleTimeZone((int) (18 - System.currentTimeMillis() / 3600000 % 24) * 3600000, "evening"));
        Date sevenHoursAgo = new Date(System.currentTimeMillis() - 7 * 3600000L);
        prefs.edit().putString("epg_dl_time", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(sevenHoursAgo)).commit();
        assertTrue("downloaded seven hours ago", runJob());
    }

    @Test
    public void failedDownloadKeepsGuideAndTime() throws Exception {
        TestState.contentLoaded(app, driver);
        // A first good run puts epg.xml on disk.
        assertTrue(runJob());
        // An old time, so only the refused download can stop the next save.
        prefs.edit().putString("epg_dl_time", "01/01/2000 01:00:00").commit();
        // The portal refuses the guide (password changed there): the earlier epg.xml stays on disk.
        driver.server.data.getAsJsonObject("portal").getAsJsonObject("user_info").addProperty("password", "changed");
        assertFalse("stale guide saved", runJob());
        // The failed run leaves the download time unchanged and the status back at 0.
        assertEquals("01/01/2000 01:00:00", prefs.getString("epg_dl_time", ""));
        assertEquals(0, Config.XCIPTV_PROCESS_STATUS);
    }

    @Test
    public void channelInTwoCategoriesHasGuideInBoth() throws Exception {
        JsonArray streams = driver.server.data.getAsJsonObject("portal").getAsJsonArray("live_streams");
        // deepCopy keeps the original stream in category 1 while the copy is placed in category 2.
        JsonObject newsInSports = streams.get(0).getAsJsonObject().deepCopy();
        newsInSports.addProperty("category_id", "2");
        streams.add(newsInSports);
        TestState.contentLoaded(app, driver);
        assertTrue(runJob());
        // Category 2's saved list counts the copied channel's programmes as well as the sports
        // channel's.
        assertEquals("sport and news one", 24, guide("2"));
    }
}
