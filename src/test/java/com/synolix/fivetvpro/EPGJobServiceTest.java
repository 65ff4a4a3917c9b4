package com.synolix.fivetvpro;

import android.app.Application;
import android.content.SharedPreferences;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The scheduled guide job, created and started as the system runs a job. */
@RunWith(RobolectricTestRunner.class)
public class EPGJobServiceTest {
    AppDriver driver;
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(Config.BUNDLE_ID, 0);
        Config.XCIPTV_PROCESS_STATUS = 0;
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Runs the job; true when it saved the guide lists. */
    boolean runJob() throws Exception {
        app.deleteFile("porgramme_1");
        // The job reads nothing from its JobParameters.
        assertTrue(Robolectric.setupService(EPGJobService.class).onStartJob(null));
        driver.settle();
        return new EasySave(app).retrieveList("porgramme_1", XmlTvParser.XmlTvProgram[].class).size() == 24;
    }

    @Test
    public void jobDownloadsGuideUnlessFreshBusyOrEmpty() throws Exception {
        TestState.signedIn(app, driver);
        assertFalse("no channels yet", runJob());

        TestState.contentLoaded(app, driver);
        assertTrue("never downloaded", runJob());
        assertEquals(0, Config.XCIPTV_PROCESS_STATUS);

        String now = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss").format(new Date());
        assertEquals(now.substring(0, 10), prefs.getString("epg_dl_time", "").substring(0, 10));
        assertFalse("downloaded less than 6 hours ago", runJob());

        prefs.edit().putString("epg_dl_time", "01/01/2000 01:00:00").commit();
        Config.XCIPTV_PROCESS_STATUS = 1;
        assertFalse("another update running", runJob());
        assertEquals(1, Config.XCIPTV_PROCESS_STATUS);

        Config.XCIPTV_PROCESS_STATUS = 0;
        assertTrue("downloaded long ago", runJob());
    }
}
