/*
 * Drives the XMLTV guide screen through AppDriver from the state TestState.contentLoaded leaves,
 * with EXO as the player and TV as the category kind. The first test deletes epg.xml so that the
 * guide runs its update first. It then reopens the guide with the file present and checks the
 * category buttons and the grid, and that a programme click opens the player on that channel's
 * URL. The second test adds a category with no channels and an empty epg.xml, and checks that
 * choosing that category leaves no dialog showing.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.synolix.fivetvpro.EPG.EPGActivityXMLTV;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.ContentDatabase;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The XMLTV guide, started as the player's EPG button starts it. */
@RunWith(RobolectricTestRunner.class)
public class EPGActivityXMLTVTest {
    /**
     * Starts activities, keeps their stack and serves the portal; stopped after each test.
     */
    AppDriver driver;
    Application app;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        TestState.contentLoaded(app, driver);
        // Static state shared by every test, so it is set here before each one.
        Config.XCIPTV_PROCESS_STATUS = 0;
        Config.WHICH_CAT = "TV";
        Config.WHICH_PLAYER = "EXO";
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void withoutGuideUpdatesThenRowsPlayTheirChannel() throws Exception {
        // No epg.xml: the guide opens the update, which downloads it and saves the lists per category.
        File epg = new File("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
        // The result of delete is ignored because the file may not exist yet.
        epg.delete();
        Activity guide = driver.start(new Intent(app, EPGActivityXMLTV.class));
        assertTrue(String.valueOf(guide), guide instanceof EPGActivityXMLTV);
        // The update ran while start was settling and wrote the file before start returned.
        assertTrue(epg.exists());
        // Back from the update, the guide shows what it saved.
        driver.stack.get(0).pause().resume();
        // Runs the work the resumed guide posts so its channel list is drawn.
        driver.settle();
        assertTrue(AppDriver.screenText(guide).contains("CHANNELS\nNews One\n"));

        // With the guide: the categories' buttons, then rows of the first category's channels from its saved list.
        guide = driver.start(new Intent(app, EPGActivityXMLTV.class));
        String screen = AppDriver.screenText(guide);
        // The button row lists UPDATE EPG, then the categories in stored order; the channel column
        // then names the NEWS channels.
        assertTrue(screen, screen.startsWith("UPDATE EPG\nNEWS\nSPORTS\nADULT NIGHT\nRADIO\nCHANNELS\nNews One\n"));
        // Only NEWS channels are listed, so the sports channel is absent.
        assertTrue(screen, screen.contains("News Two") && !screen.contains("Sport Live"));
        FrameLayout grid = (FrameLayout) guide.findViewById(R.id.layout_epg_holder_cu);
        // 36 hour columns, then each channel's programmes from this hour on: 9 each.
        assertEquals(36 + 2 * 9, grid.getChildCount());
        // Index 36 is the first view after the hour columns, the first channel's programme for
        // this hour.
        Button first = (Button) grid.getChildAt(36);
        assertEquals("Weather Watch", first.getText().toString());

        // A programme plays its channel.
        first.performClick();
        // settle returns the activity now on top of the stack.
        Activity player = driver.settle();
        assertTrue(String.valueOf(player), player instanceof PlayStreamEPGActivity);
        assertEquals(driver.server.baseUrl() + "/live/demo/demo1234/11.ts",
                ((com.google.android.exoplayer2.ui.PlayerView) player.findViewById(R.id.player_view)).getPlayer().getUrl());
        // The click also records the channel's category name in Config.CAT_NAME.
        assertEquals("NEWS", Config.CAT_NAME);
    }

    @Test
    public void aCategoryWithoutChannelsClosesTheWaitDialog() throws Exception {
        // Category 9 has no streams at all.
        new ContentDatabase(app).addLiveCategories(new JSONArray("[{\"category_id\":\"9\",\"category_name\":\"EMPTY\"}]"));
        File epg = new File("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
        epg.getParentFile().mkdirs();
        // The file only has to exist, even empty; made records whether this test created it, so
        // that only then is it deleted at the end.
        boolean made = epg.createNewFile();
        Activity guide = driver.start(new Intent(app, EPGActivityXMLTV.class));
        // Two seconds of main-looper time let the guide's posted work add the category buttons.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup categories = (ViewGroup) guide.findViewById(R.id.layout_cat_button);
        // The category added last is the last button: EMPTY.
        Button empty = (Button) categories.getChildAt(categories.getChildCount() - 1);
        assertEquals("EMPTY", empty.getText().toString());
        empty.performClick();
        driver.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the click and two more seconds, the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        if (made) {
            epg.delete();
        }
    }
}
