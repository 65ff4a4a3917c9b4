/*
 * Drives the catch-up, radio and online guide screens through AppDriver and checks what they show
 * and play. AppDriver starts activities from intents, settles the main looper and background
 * tasks, and owns a server whose base URL forms every expected stream address. Before each test,
 * setUp puts the app in the signed-in state, and tearDown stops the driver afterwards. Catch-up
 * tests store the player choice, then launch CatchupDetailsActivity and compare the player's URL
 * with a timeshift path built by hour(). Because of that, expected values follow the clock at run
 * time. Guide tests edit the server's JSON data or hold back AsyncTask work to force paging, empty
 * and race cases.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.synolix.fivetvpro.EPG.EPGActivity;
import com.synolix.fivetvpro.IJKPlayer.xciptvPlayer;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Catch-up, radio and the online guide, started as their callers start them, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class CatchupRadioGuideTest {
    /**
     * Created anew for each test in setUp and stopped in tearDown, so no test reuses another's
     * driver or server.
     */
    AppDriver driver;
    Application app;
    /**
     * Prefix of every catch-up address for the demo/demo1234 account. The address continues with
     * the minutes to play, the start time and the stream id.
     */
    String timeshift;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        driver = new AppDriver();
        // Must run before any screen is started, because each test begins from the signed-in state
        // it sets up.
        TestState.signedIn(app, driver);
        timeshift = driver.server.baseUrl() + "/timeshift/demo/demo1234/";
    }

    @After
    public void tearDown() {
        // Runs after failing tests as well, because JUnit calls @After methods whatever the
        // outcome.
        driver.stop();
    }

    /** The start of this hour moved by some hours, in the given format. */
    static String hour(int hours, String pattern) {
        // Minute and second are cleared, but milliseconds are not. The patterns used never show
        // them. At 14:37, hour(-4, "HH:mm") gives "10:00", and adding hours across midnight
        // changes the day as well.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.add(Calendar.HOUR, hours);
        return new SimpleDateFormat(pattern).format(calendar.getTime());
    }

    Activity startCatchup(String player, String name, String streamId, String days) throws Exception {
        // commit() writes synchronously, so the value is stored before the activity reads it.
        // "EXO" leads to a PlayerView and "IJK" to the xciptvPlayer, as the tests below use them.
        app.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit().putString("whichplayer", player).commit();
        return driver.start(new Intent(app, CatchupDetailsActivity.class)
                .putExtra("name", name).putExtra("stream_id", streamId).putExtra("tv_archive_duration", days));
    }

    @SuppressWarnings("unchecked")
    static String row(ListAdapter adapter, int position) {
        // Adapter items are maps. Joining title, start and end as "title start-end" lets a whole
        // row be checked with one assertEquals.
        Map<String, String> row = (Map<String, String>) adapter.getItem(position);
        return row.get("title") + " " + row.get("start") + "-" + row.get("end");
    }

    static void waitForPlaying(final xciptvPlayer player) throws Exception {
        // Used before clicking or finishing, so the checks that follow act on a player that has
        // really started.
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                return player.isPlaying();
            }
        });
    }

    @Test
    public void catchupListsTheServersArchiveAndPlaysTheSelectedProgramme() throws Exception {
        // An archive of 3 days, so rows reach back about 72 hours from now.
        Activity screen = startCatchup("EXO", "News One", "11", "3");
        ListView list = (ListView) screen.findViewById(R.id.listview_cud);
        // The portal's hourly programmes of the 3 archive days that start after this hour - 71 h
        // and end before this hour - 2 h.
        assertEquals(67, list.getAdapter().getCount());
        // Row 0 is the first hourly programme inside the window. At 14:37 it runs from 16:00 three
        // days back (hour -70) to 17:00 (hour -69).
        assertEquals("World Report " + hour(-70, "dd/MM HH:mm") + "-" + hour(-69, "dd/MM HH:mm"), row(list.getAdapter(), 0));
        assertEquals("Weather Watch " + hour(-4, "dd/MM HH:mm") + "-" + hour(-3, "dd/MM HH:mm"), row(list.getAdapter(), 66));
        PlayerView playerView = (PlayerView) screen.findViewById(R.id.player_view);
        // The last programme plays first, from its start, for the rest of the hour.
        assertEquals(timeshift + "59/" + hour(-4, "yyyy-MM-dd:HH-mm") + "/11.ts", playerView.getPlayer().getUrl());

        // A row click plays that row's programme from its start. settle() lets the app handle the
        // click before the URL is read.
        shadowOf(list).performItemClick(0);
        driver.settle();
        assertEquals(timeshift + "59/" + hour(-70, "yyyy-MM-dd:HH-mm") + "/11.ts", playerView.getPlayer().getUrl());
        final PlayerView view = playerView;
        // Forward is pressed only once the ExoPlayer is prepared, so the seek acts on a loaded
        // stream.
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                return view.getPlayer().getPlaybackState() == Player.STATE_READY;
            }
        });

        // Forward: a minute on, a minute less.
        screen.findViewById(R.id.btn_p_forward).performClick();
        driver.settle();
        // One minute forward moves the start minute to 01 and cuts the length from 59 to 58
        // minutes. The hour itself is unchanged.
        assertEquals(timeshift + "58/" + hour(-70, "yyyy-MM-dd:HH-") + "01/11.ts", playerView.getPlayer().getUrl());
        // Another programme plays from its start.
        shadowOf(list).performItemClick(1);
        driver.settle();
        // Row 1 is the next hour, so its start is hour -69.
        assertEquals(timeshift + "59/" + hour(-69, "yyyy-MM-dd:HH-mm") + "/11.ts", playerView.getPlayer().getUrl());
    }

    @Test
    public void catchupTimeRunsWithPlaybackAndStopsAtTheProgrammesEnd() throws Exception {
        Activity screen = startCatchup("EXO", "News One", "11", "3");
        final PlayerView playerView = (PlayerView) screen.findViewById(R.id.player_view);
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                return playerView.getPlayer().getPlaybackState() == Player.STATE_READY;
            }
        });
        // Advancing the main looper's clock by ten seconds moves the shown time to 00:00:11.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("00:00:11", ((TextView) screen.findViewById(R.id.txt_start_time)).getText().toString());
        // An hour later the programme has ended, and the player is back in STATE_IDLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600));
        assertEquals(Player.STATE_IDLE, playerView.getPlayer().getPlaybackState());
    }

    @Test
    public void catchupVolumeKeysBeforePlaybackStartsDoNothing() throws Exception {
        // A slow portal: the listings task waits behind busy workers while the key is pressed.
        final CountDownLatch slow = new CountDownLatch(1);
        // Fills every core worker of driver.tasks with a task blocked on the latch. Any listings
        // task then queues behind them.
        for (int i = 0; i < driver.tasks.getCorePoolSize(); i++) {
            driver.tasks.execute(new Runnable() {
                public void run() {
                    try {
                        slow.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            });
        }
        app.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit().putString("whichplayer", "EXO").commit();
        // launch() is followed by current() instead of start(), so the key reaches the screen
        // while the listings task is still queued.
        driver.launch(new Intent(app, CatchupDetailsActivity.class)
                .putExtra("name", "News One").putExtra("stream_id", "11").putExtra("tv_archive_duration", "3"));
        Activity screen = driver.current();
        // The key arrives before any programme is playing. The URL check below shows it did not
        // seek.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // Releasing the latch frees the workers, so the queued listings task runs during settle().
        slow.countDown();
        driver.settle();
        // The same address as with no key pressed: the last programme from its start, 59 minutes
        // long.
        assertEquals(timeshift + "59/" + hour(-4, "yyyy-MM-dd:HH-mm") + "/11.ts",
                ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer().getUrl());
    }

    static String listing(String start, String end) {
        // Builds one listing object with fixed encoded title and description. start and end are
        // passed in the "yyyy-MM-dd HH:mm:ss" form the test produces.
        return "{\"title\":\"TmV3cw==\",\"description\":\"TmV3cw==\",\"start\":\"" + start + "\",\"end\":\"" + end + "\"}";
    }

    @Test
    public void catchupPlaysEachProgrammeForItsOwnLength() throws Exception {
        // A portal whose archive holds a programme of 90 minutes, then one of 30; it serves any stream.
        String listings = "{\"epg_listings\":[" + listing(hour(-8, "yyyy-MM-dd HH:mm:ss"), hour(-7, "yyyy-MM-dd HH:30:00"))
                + "," + listing(hour(-7, "yyyy-MM-dd HH:30:00"), hour(-6, "yyyy-MM-dd HH:mm:ss")) + "]}";
        // The listings are served with the given content type, and the server's URL is returned.
        // Expected addresses use it instead of timeshift.
        String url = driver.portal(listings, "video/mp2t");
        // The IJK player is chosen and the archive is one day.
        Activity screen = startCatchup("IJK", "News One", "11", "1");
        xciptvPlayer player = (xciptvPlayer) screen.findViewById(R.id.player);
        // The last programme plays first. It starts at HH:30 of hour -7 and lasts 30 minutes, so
        // the length segment is 29.
        assertEquals(url + "/timeshift/demo/demo1234/29/" + hour(-7, "yyyy-MM-dd:HH-30") + "/11.ts", player.getUrl());
        shadowOf((ListView) screen.findViewById(R.id.listview_cud)).performItemClick(0);
        driver.settle();
        // Row 0 is the 90-minute programme from hour -8, so the length is 89.
        assertEquals(url + "/timeshift/demo/demo1234/89/" + hour(-8, "yyyy-MM-dd:HH-mm") + "/11.ts", player.getUrl());
    }

    @Test
    public void catchupWithoutListingsOffersTheArchiveHourByHour() throws Exception {
        // A stream the portal has no programmes for.
        Activity screen = startCatchup("IJK", "Radio Jazz", "41", "1");
        // With no listings, rows are built one hour apart instead.
        ListView list = (ListView) screen.findViewById(R.id.listview_cud);
        // One day back less an hour, up to 2 hours before this hour: 21 rows, each an hour on.
        assertEquals(21, list.getAdapter().getCount());
        // Row i runs from hour i-23 to hour i-22. Row 0 covers -23 to -22 and row 20 covers -3 to
        // -2.
        for (int i = 0; i < 21; i++) {
            assertEquals("No Title " + hour(i - 23, "dd/MM HH:mm") + "-" + hour(i - 22, "dd/MM HH:mm"), row(list.getAdapter(), i));
        }
        xciptvPlayer player = (xciptvPlayer) screen.findViewById(R.id.player);
        // The last hourly row, starting at hour -3, plays first.
        assertEquals(timeshift + "59/" + hour(-3, "yyyy-MM-dd:HH-mm") + "/41.ts", player.getUrl());
        waitForPlaying(player);
        // The first row plays the hour it shows.
        shadowOf(list).performItemClick(0);
        driver.settle();
        assertEquals(timeshift + "59/" + hour(-23, "yyyy-MM-dd:HH-mm") + "/41.ts", player.getUrl());
    }

    @Test
    public void catchupWithListingsAllOutsideTheArchiveOffersItHourByHour() throws Exception {
        // The portal lists News Two's programmes from 3 hours back only: none ends before the window does.
        Activity screen = startCatchup("IJK", "News Two", "12", "1");
        // Same 21 hourly rows as a stream with no listings at all, because none of News Two's
        // programmes fall inside the window.
        assertEquals(21, ((ListView) screen.findViewById(R.id.listview_cud)).getAdapter().getCount());
        assertEquals(timeshift + "59/" + hour(-3, "yyyy-MM-dd:HH-mm") + "/12.ts", ((xciptvPlayer) screen.findViewById(R.id.player)).getUrl());
    }

    @Test
    public void radioPlaysTheStreamUntilTheScreenCloses() throws Exception {
        // Stream 41 under the live path of the signed-in account.
        String stream = driver.server.baseUrl() + "/live/demo/demo1234/41.ts";
        Activity screen = driver.start(new Intent(app, RadioPlayerActivity.class)
                .putExtra("stream", stream).putExtra("radioname", "Radio Jazz").putExtra("stream_icon", ""));
        assertTrue(AppDriver.screenText(screen).contains("Radio Jazz"));
        xciptvPlayer player = (xciptvPlayer) screen.findViewById(R.id.player_radio);
        assertEquals(stream, player.getUrl());
        waitForPlaying(player);
        // finish() and settle() let the activity close, after which the player must have stopped.
        screen.finish();
        driver.settle();
        assertFalse(player.isPlaying());
    }

    @Test
    public void guideListsAllowedCategoriesAndPlaysAProgrammesChannel() throws Exception {
        Activity screen = driver.start(new Intent(app, EPGActivity.class));
        // The panel's filter allows News and Sports only.
        ListView categories = (ListView) screen.findViewById(R.id.listview_cat_cu);
        // The category list's items are compared as plain names.
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            names.add(categories.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("NEWS", "SPORTS"), names);
        // A row of programmes for each channel of the first category.
        ViewGroup programmes = (ViewGroup) screen.findViewById(R.id.layout_epg_holder_cu);
        Button newsTwo = null;
        List<Object> channels = new ArrayList<Object>();
        // The holder has one Button per programme, tagged with its channel name. Keeping each
        // first tag gives the channel order, and News Two's button is kept to click.
        for (int i = 0; i < programmes.getChildCount(); i++) {
            View child = programmes.getChildAt(i);
            if (child instanceof Button && !channels.contains(child.getTag())) {
                channels.add(child.getTag());
                if (child.getTag().equals("News Two")) {
                    newsTwo = (Button) child;
                }
            }
        }
        assertEquals(Arrays.asList("News One", "News Two"), channels);
        assertTrue(AppDriver.screenText(screen).contains("Headlines"));

        // getNextStartedActivity takes the started intent, so its extras can be checked.
        // "position" is News Two's index in its category.
        newsTwo.performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayStreamEPGActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(driver.server.baseUrl() + "/live/demo/demo1234/12.ts", play.getStringExtra("streamurl"));
        assertEquals("12", play.getStringExtra("stream_id"));
        assertEquals("News Two", play.getStringExtra("name"));
        assertEquals("1", play.getStringExtra("position"));
    }

    /** The channels of the guide's rows, in order. */
    static List<Object> rows(Activity screen) {
        // Same de-duplication of button tags as in the guide test above: one entry per channel in
        // screen order.
        ViewGroup programmes = (ViewGroup) screen.findViewById(R.id.layout_epg_holder_cu);
        List<Object> channels = new ArrayList<Object>();
        for (int i = 0; i < programmes.getChildCount(); i++) {
            Object tag = programmes.getChildAt(i).getTag();
            if (programmes.getChildAt(i) instanceof Button && !channels.contains(tag)) {
                channels.add(tag);
            }
        }
        return channels;
    }

    /** Clicks a paging button; once the page is handled both buttons are on again. */
    void page(Activity screen, int button) throws Exception {
        // settle() lets the page load. The assertion then checks that both paging buttons are
        // enabled again afterwards.
        screen.findViewById(button).performClick();
        driver.settle();
        assertTrue(screen.findViewById(R.id.btn_epg_back).isEnabled() && screen.findViewById(R.id.btn_epg_next).isEnabled());
    }

    @Test
    public void guidePagesFiveChannelsAtATime() throws Exception {
        // News gets 13 more channels; the 6th to the 10th have no listings.
        JsonArray streams = driver.server.data.getAsJsonObject("portal").getAsJsonArray("live_streams");
        // Copies the first stream 13 times as Channels 3 to 15, with stream ids 103 to 115.
        // Channels 6 to 10 point to an EPG id with no listings.
        for (int i = 3; i <= 15; i++) {
            JsonObject stream = streams.get(0).getAsJsonObject().deepCopy();
            stream.addProperty("name", "Channel " + i);
            stream.addProperty("stream_id", 100 + i);
            stream.addProperty("epg_channel_id", i >= 6 && i <= 10 ? "none.demo" : "news1.demo");
            streams.add(stream);
        }
        Activity screen = driver.start(new Intent(app, EPGActivity.class));
        List<Object> first = Arrays.<Object>asList("News One", "News Two", "Channel 3", "Channel 4", "Channel 5");
        // The first page holds the first five channels of News.
        assertEquals(first, rows(screen));
        page(screen, R.id.btn_epg_next);
        page(screen, R.id.btn_epg_next);
        // Two Nexts reach channels 11 to 15. This means channels 6 to 10 still fill page two, even
        // without listings.
        assertEquals(Arrays.<Object>asList("Channel 11", "Channel 12", "Channel 13", "Channel 14", "Channel 15"), rows(screen));
        // Next on the last page, then Back to the first.
        page(screen, R.id.btn_epg_next);
        page(screen, R.id.btn_epg_back);
        assertEquals(first, rows(screen));
    }

    static void assertEmptyGuide(Activity screen) {
        // No categories are listed at all.
        assertEquals(0, ((ListView) screen.findViewById(R.id.listview_cat_cu)).getAdapter().getCount());
        // No channel list is loading.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress_bar_cu).getVisibility());
    }

    @Test
    public void guideWithoutCategoriesStaysEmpty() throws Exception {
        // The panel's filter allows none of the portal's categories.
        driver.server.data.getAsJsonObject("panel").getAsJsonObject("gfilter").add("filter", new JsonArray());
        // With no allowed category, the guide has nothing to load.
        Activity screen = driver.start(new Intent(app, EPGActivity.class));
        assertEmptyGuide(screen);
        // Paging on an empty guide still leaves both buttons enabled.
        page(screen, R.id.btn_epg_next);
        page(screen, R.id.btn_epg_back);
        // A portal that answers nothing.
        new DatabaseHelper(app).addUserAccount(new UserAccount(driver.server.baseUrl() + "/none", "demo", "demo1234"));
        assertEmptyGuide(driver.start(new Intent(app, EPGActivity.class)));
    }

    @Test
    public void guideShowsOnlyTheCategoryPickedWhileLoading() throws Exception {
        // Tasks wait here and run when the test says.
        final List<Runnable> waiting = new ArrayList<Runnable>();
        // AsyncTask work is only collected in the list. Nothing runs until the test calls run() on
        // it.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(Runnable task) {
                waiting.add(task);
            }
        });
        driver.launch(new Intent(app, EPGActivity.class));
        Activity screen = driver.current();
        // The panel's filter, the categories, News' channels: then News One's listings are asked for.
        for (int i = 0; i < 3; i++) {
            // Each round runs the oldest held task, then idles the main looper. This delivers its
            // result, which queues the next task.
            waiting.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Sports is picked; News One's listings come in before Sports' channels.
        shadowOf((ListView) screen.findViewById(R.id.listview_cat_cu)).performItemClick(1);
        // Later tasks run on driver.tasks again, so the Sports channel load started below
        // completes normally.
        ShadowPausedAsyncTask.overrideExecutor(driver.tasks);
        // Runs the held tasks in queue order: News One's listings first, then the Sports work
        // queued by the click.
        for (Runnable task : waiting) {
            task.run();
        }
        // Only Sports' channel remains. The late News One listings add no row.
        assertEquals(Arrays.<Object>asList("Sport Live"), rows(driver.settle()));
    }
}
