/*
 * Runs the three update screens on top of content already loaded by TestState and checks what they
 * leave behind. The checks cover database row counts, the per-category guide lists EasySave keeps,
 * the stored update times and the static busy flag Config.XCIPTV_PROCESS_STATUS. Failure cases
 * remove a list from the server's data through portal() before starting a screen, so that list
 * cannot be read. setUp resets the busy flag to 0 because it is static and some tests leave it at
 * 1.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolix.fivetvpro.EPG.XmlTvParser;
import com.synolix.fivetvpro.EasySave.EasySave;
import com.synolix.fivetvpro.UpdateContents.UpdateContents;
import com.synolix.fivetvpro.UpdateContents.UpdateLiveTVEPG;
import com.synolix.fivetvpro.UpdateContents.UpdateTvVodSeries;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.ContentDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The three update screens, started as Settings and the XMLTV guide start them, against the stand-in portal. */
@RunWith(RobolectricTestRunner.class)
public class UpdateContentsTest {
    AppDriver driver;
    Application app;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        Config.XCIPTV_PROCESS_STATUS = 0;
        // Content from an earlier update: a reload must replace it, not add to it.
        TestState.contentLoaded(app, driver);
    }

    @After
    public void tearDown() {
        driver.stop();
        // Passing null restores the JVM's startup default zone, undoing the zone set by the
        // guide-time test.
        TimeZone.setDefault(null);
    }

    /**
     * The server's live data; changes made here are seen by the next request the app makes.
     */
    JsonObject portal() {
        return driver.server.data.getAsJsonObject("portal");
    }

    /**
     * A failed update must show Failed! and put the busy flag back to 0 so that a later update may
     * run.
     */
    void assertFailedKeepingFlagFree(Activity screen) {
        assertTrue(AppDriver.screenText(screen).contains("Failed!"));
        assertEquals(0, Config.XCIPTV_PROCESS_STATUS);
    }

    /**
     * Counts the rows in one ContentDatabase table by name.
     */
    long rows(String table) {
        SQLiteDatabase db = new ContentDatabase(app).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table);
    }

    List<XmlTvParser.XmlTvProgram> guide(String categoryId) {
        // Guide lists are keyed porgramme_ plus the category id, the same name the sign-out test
        // deletes.
        return new EasySave(app).retrieveList("porgramme_" + categoryId, XmlTvParser.XmlTvProgram[].class);
    }

    void assertLiveTv() {
        // Counts from the server's data: 4 live categories and 5 channels, 2 of them in category
        // 1.
        assertEquals(4, new ContentDatabase(app).getCategories().size());
        assertEquals(5, new ContentDatabase(app).getTvChannelCount());
        assertEquals(2, new ContentDatabase(app).getChannels("all", "1").size());
    }

    void assertGuideSaved() {
        // Category 1: two channels, twelve programmes each; the radio category has none.
        List<XmlTvParser.XmlTvProgram> news = guide("1");
        assertEquals(24, news.size());
        assertEquals("news1.demo", news.get(0).channel);
        assertEquals("Morning News", news.get(0).title);
        assertEquals(0, guide("4").size());
        assertNotNull(app.getSharedPreferences(Config.BUNDLE_ID, 0).getString("epg_dl_time", null));
    }

    @Test
    public void updateAllReloadsContentAndGuideThenFinishes() throws Exception {
        Activity screen = driver.start(new Intent(app, UpdateContents.class));

        // A null from start is taken as the screen having finished by itself once the update is
        // done.
        assertNull(screen);
        assertLiveTv();
        assertEquals(2, rows("vod_streams"));
        assertEquals(1, rows("series_categories"));
        assertGuideSaved();
        assertNotNull(app.getSharedPreferences(Config.BUNDLE_ID, 0).getString("tvvodseries_dl_time", null));
        assertEquals(0, Config.XCIPTV_PROCESS_STATUS);
    }

    @Test
    public void updateTvVodSeriesReloadsContentThenFinishes() throws Exception {
        Activity screen = driver.start(new Intent(app, UpdateTvVodSeries.class));

        assertNull(screen);
        assertLiveTv();
        assertEquals(2, rows("vod_categories"));
        assertEquals(1, rows("series"));
        assertEquals(0, Config.XCIPTV_PROCESS_STATUS);
    }

    @Test
    public void updateLiveTvEpgReloadsLiveTvAndGuideThenFinishes() throws Exception {
        Activity screen = driver.start(new Intent(app, UpdateLiveTVEPG.class));

        assertNull(screen);
        assertLiveTv();
        assertGuideSaved();
        assertEquals(0, Config.XCIPTV_PROCESS_STATUS);
    }

    @Test
    public void busyFlagShowsDialogAndLeavesContent() throws Exception {
        Config.XCIPTV_PROCESS_STATUS = 1;
        // Emptied first, so a zero channel count afterwards shows that no reload ran while the
        // flag was set; the flag is left at 1.
        new ContentDatabase(app).clearLiveStreams();

        Activity screen = driver.start(new Intent(app, UpdateContents.class));

        assertTrue(AppDriver.screenText(screen).contains("Another Background Process is running"));
        assertEquals(0, new ContentDatabase(app).getTvChannelCount());
        assertEquals(1, Config.XCIPTV_PROCESS_STATUS);
    }

    @Test
    public void unreadableStreamListKeepsStoredChannelsAndShowsFailure() throws Exception {
        portal().remove("live_streams");

        // The 5 channels from setUp must remain after each failed screen, so a failed read must
        // not clear the stored streams.
        for (Class<?> update : new Class<?>[]{UpdateContents.class, UpdateTvVodSeries.class, UpdateLiveTVEPG.class}) {
            assertFailedKeepingFlagFree(driver.start(new Intent(app, update)));
            assertEquals(5, new ContentDatabase(app).getTvChannelCount());
        }
    }

    @Test
    public void unreadableVodListStopsTheUpdateWithFailure() throws Exception {
        portal().remove("vod_streams");

        assertFailedKeepingFlagFree(driver.start(new Intent(app, UpdateContents.class)));
        assertFailedKeepingFlagFree(driver.start(new Intent(app, UpdateTvVodSeries.class)));
    }

    @Test
    public void failedGuideDownloadKeepsTheSavedGuide() throws Exception {
        List<XmlTvParser.XmlTvProgram> saved = new ArrayList<>();
        saved.add(new XmlTvParser.XmlTvProgram());
        new EasySave(app).saveList("porgramme_1", saved);
        // The one-entry list saved above must stay as it is, and epg_dl_time stays unset because
        // TestState never writes it.
        portal().remove("programmes");

        assertFailedKeepingFlagFree(driver.start(new Intent(app, UpdateContents.class)));
        assertEquals(1, guide("1").size());
        assertNull(app.getSharedPreferences(Config.BUNDLE_ID, 0).getString("epg_dl_time", null));
    }

    @Test
    public void channelInTwoCategoriesHasItsGuideInBoth() throws Exception {
        JsonArray streams = portal().getAsJsonArray("live_streams");
        // A copy of the first live stream under category 2, so that one channel belongs to two
        // categories.
        JsonObject copy = streams.get(0).getAsJsonObject().deepCopy();
        copy.addProperty("category_id", "2");
        streams.add(copy);

        driver.start(new Intent(app, UpdateContents.class));

        boolean found = false;
        for (XmlTvParser.XmlTvProgram program : guide("2")) {
            found |= program.channel.equals("news1.demo");
        }
        assertTrue(found);
    }

    @Test
    public void guideTimeIsStoredOnTheTwentyFourHourClock() throws Exception {
        // A zone where it is now three in the afternoon.
        int hours = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        TimeZone.setDefault(new SimpleTimeZone((hours > 12 ? hours - 24 : hours) * 3600000, "afternoon"));

        driver.start(new Intent(app, UpdateContents.class));

        String stored = app.getSharedPreferences(Config.BUNDLE_ID, 0).getString("epg_dl_time", null);
        // Parsing with HH and requiring an age under ten minutes passes only if the hour was
        // stored on the 24-hour clock. An afternoon hour written on a 12-hour clock would read as
        // twelve hours off.
        long age = System.currentTimeMillis() - new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse(stored).getTime();
        assertTrue(age >= 0 && age < 600000);
    }

    @Test
    public void backLeavesTheBusyFlagToTheUpdateThatHoldsIt() throws Exception {
        // Back while this screen's own update runs: ignored.
        driver.launch(new Intent(app, UpdateTvVodSeries.class));
        driver.current().onBackPressed();
        assertFalse(driver.current().isFinishing());
        assertEquals(1, Config.XCIPTV_PROCESS_STATUS);
        // Lets the running update end before the next part sets the flag by hand.
        driver.settle();

        // Back on a screen opened while another update runs: closes it, the flag stays.
        Config.XCIPTV_PROCESS_STATUS = 1;
        for (Class<?> update : new Class<?>[]{UpdateTvVodSeries.class, UpdateLiveTVEPG.class}) {
            Activity screen = driver.start(new Intent(app, update));
            screen.onBackPressed();
            assertTrue(screen.isFinishing());
            assertEquals(1, Config.XCIPTV_PROCESS_STATUS);
        }
    }
}
