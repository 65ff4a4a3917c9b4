package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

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

import java.util.List;

import static org.junit.Assert.assertEquals;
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
    }

    long rows(String table) {
        SQLiteDatabase db = new ContentDatabase(app).getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, table);
    }

    List<XmlTvParser.XmlTvProgram> guide(String categoryId) {
        return new EasySave(app).retrieveList("porgramme_" + categoryId, XmlTvParser.XmlTvProgram[].class);
    }

    void assertLiveTv() {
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
        new ContentDatabase(app).clearLiveStreams();

        Activity screen = driver.start(new Intent(app, UpdateContents.class));

        assertTrue(AppDriver.screenText(screen).contains("Another Background Process is running"));
        assertEquals(0, new ContentDatabase(app).getTvChannelCount());
        assertEquals(1, Config.XCIPTV_PROCESS_STATUS);
    }
}
