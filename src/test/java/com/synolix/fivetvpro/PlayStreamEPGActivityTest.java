/*
 * Starts the player activity with the extras that the channel list or the movie screen would pass,
 * and runs it against the portal AppDriver serves, with EXO as the default engine. liveIntent
 * rebuilds category 1's channel list from ContentDatabase into the JSON the player reads, with a
 * FAVORITES entry first; vodIntent builds a film's extras. Small helpers read the ExoPlayer from
 * the player view, read text views, send key-ups and click buttons in the latest dialog. The tests
 * cover live playback with its side list, short EPG, panel messages, channel change and
 * favourites. They also cover VOD resume, the IJK engine, an audio stream, a panel with no answers
 * and the sleep prompt.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.synolix.fivetvpro.EPG.EPGActivityXMLTV;
import com.synolix.fivetvpro.IJKPlayer.xciptvPlayer;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.Util.WebServiceAdapter;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.StringTriple;
import com.synolix.fivetvpro.model.TwelveFieldRecord;
import com.synolix.fivetvpro.model.TwelveStringRecord;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player, started as the main screen's grid (live TV) and the movie screen (VOD) start it. */
@RunWith(RobolectricTestRunner.class)
public class PlayStreamEPGActivityTest {
    AppDriver driver;
    Application app;
    /**
     * Base for live URLs: adding a stream id and ".ts" gives a channel's address.
     */
    String live;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        TestState.contentLoaded(app, driver);
        Config.WHICH_PLAYER = "EXO";
        // The path carries the account's user name and password, the same pair the login test
        // signs in with.
        live = driver.server.baseUrl() + "/live/demo/demo1234/";
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The extras ChannelListAdapter passes for a live channel of category NEWS (FAVORITES first in the list). */
    Intent liveIntent(int position) throws Exception {
        // Static settings the player reads, set before the intent is built.
        Config.WHICH_CAT = "TV";
        Config.CAT_NAME = "NEWS";
        ContentDatabase db = new ContentDatabase(app);
        // FAVORITES has id 99999 and comes first, so NEWS sits at index 1 and the left category
        // button from NEWS reaches FAVORITES.
        JSONArray categories = new JSONArray().put(new JSONObject().put("category_id", "99999").put("category_name", "FAVORITES").put("parent_id", "0"));
        for (StringTriple c : db.getCategories()) {
            // The stored categories follow FAVORITES in their stored order.
            categories.put(new JSONObject().put("category_id", c.getFirst()).put("category_name", c.getSecond()).put("parent_id", c.getThird()));
        }
        // The keys are in the same order as the twelve getters, so values[i] pairs with keys[i].
        String[] keys = {"num", "name", "stream_type", "stream_id", "stream_icon", "epg_channel_id", "added", "category_id",
                "custom_sid", "tv_archive", "direct_source", "tv_archive_duration"};
        JSONArray channels = new JSONArray();
        for (TwelveFieldRecord r : db.getChannels("all", "1")) {
            String[] values = {r.getFirst(), r.getSecond(), r.getThird(), r.getFourth(), r.getFifth(), r.getSixth(), r.getSeventh(),
                    r.getEighth(), r.getNinth(), r.getTenth(), r.getEleventh(), r.getTwelfth()};
            JSONObject row = new JSONObject();
            for (int i = 0; i < keys.length; i++) {
                // Every value is put as a string, num included.
                row.put(keys[i], values[i]);
            }
            channels.put(row);
        }
        // position picks the channel for the URL, name and stream_id extras: 0 is stream 11, News
        // One, and 1 is stream 12, News Two.
        JSONObject channel = channels.getJSONObject(position);
        // c_array and c_array_filtered both get the full list, and position is passed as a string.
        return new Intent(app, PlayStreamEPGActivity.class)
                .putExtra("streamurl", live + channel.getString("stream_id") + ".ts")
                .putExtra("name", channel.getString("name"))
                .putExtra("stream_id", channel.getString("stream_id"))
                .putExtra("c_array", channels.toString())
                .putExtra("c_array_filtered", channels.toString())
                .putExtra("category_list", categories.toString())
                .putExtra("position", String.valueOf(position));
    }

    /** The extras MovieInfoActivity passes for film 101. */
    Intent vodIntent() {
        Config.WHICH_CAT = "VOD";
        // A film gets an empty category_list and a description instead of a channel list.
        return new Intent(app, PlayStreamEPGActivity.class)
                .putExtra("name", "Fast Road")
                .putExtra("streamurl", driver.server.baseUrl() + "/movie/demo/demo1234/101.mp4")
                .putExtra("stream_id", "101")
                .putExtra("category_list", "[]")
                .putExtra("program_desc", "A driver races across the country.")
                .putExtra("position", "0");
    }

    static SimpleExoPlayer exo(Activity activity) {
        return ((com.google.android.exoplayer2.ui.PlayerView) activity.findViewById(R.id.player_view)).getPlayer();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void keyUp(Activity activity, int keyCode) {
        // Calls onKeyUp directly instead of dispatching, then runs the work it posted.
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog clickDialog(int buttonId) {
        // Clicks the button in the most recent dialog and returns that dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(buttonId).performClick();
        return dialog;
    }

    @Test
    public void liveChannelPlaysWithSideListEpgMessagesAndFavourites() throws Exception {
        final Activity player = driver.start(liveIntent(0));

        // The engine holds the channel's URL; the side list shows the category's channels.
        assertEquals(live + "11.ts", exo(player).getUrl());
        // The engine's ready state and the side list's adapter both arrive asynchronously, so the
        // test waits for both.
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                return exo(player).getPlaybackState() == Player.STATE_READY && ((ListView) player.findViewById(R.id.listview_epg)).getAdapter() != null;
            }
        });
        String screen = AppDriver.screenText(player);
        assertTrue(screen, screen.contains("NEWS\nNews One\nNews Two\n"));
        // The short EPG, decoded: the programme of this hour first, then the next.
        assertEquals("Weather Watch", text(player, R.id.txt_epg_programe_title));
        assertTrue(text(player, R.id.txt_program_desc).contains("Weather Watch"));
        assertTrue(text(player, R.id.txt_program_desc).contains("Morning News"));
        // 9 rows, the programmes from this hour on, the same count the guide grid shows per
        // channel.
        assertEquals(9, ((ListView) player.findViewById(R.id.listview_epg)).getAdapter().getCount());

        // The panel's message shows at the start; OK confirms it, and it is not sent again.
        assertTrue(AppDriver.screenText(player).contains("Your subscription was renewed"));
        // OK on the panel's message dialog.
        clickDialog(R.id.button_yes);
        driver.settle();
        // The check asks the panel API directly with the same tag, aid and userid.
        assertTrue(new WebServiceAdapter().getJSONFromUrl(Config.SERVER_API + "ApiIPTV.php?tag=msg&aid=1&userid=demo").contains("\"success\":\"0\""));

        // The announcement comes a minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        driver.settle();
        assertEquals("Maintenance tonight from 02:00 to 03:00", text(player, R.id.txt_announce_player));
        // Alpha 1 means the announcement layout is shown; the no-answers test expects it to stay
        // at 0.
        assertEquals(1f, player.findViewById(R.id.layout_ann_player).getAlpha(), 0f);

        // Full screen, then channel down plays the next channel.
        keyUp(player, KeyEvent.KEYCODE_DPAD_CENTER);
        keyUp(player, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(live + "12.ts", exo(player).getUrl());
        assertEquals("News Two", text(player, R.id.txt_program_name));

        // A long press of centre opens the favourites panel; Add stores the channel.
        long now = SystemClock.uptimeMillis();
        // A key-down with FLAG_LONG_PRESS is handled as the long press, with no hold time passing.
        player.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_add_fav_player).getVisibility());
        player.findViewById(R.id.btn_add_fav_player).performClick();
        List<TwelveStringRecord> favourites = new DatabaseHelper(app).getFavourites();
        assertEquals(1, favourites.size());
        // The fourth field is stream_id: 12, the channel now playing.
        assertEquals("12", favourites.get(0).getFourth());

        // Back to the list, then the category before NEWS: FAVORITES lists the channel.
        keyUp(player, KeyEvent.KEYCODE_BACK);
        // From NEWS at index 1, left goes to FAVORITES at index 0.
        player.findViewById(R.id.btn_left_cat).performClick();
        driver.settle();
        screen = AppDriver.screenText(player);
        assertTrue(screen, screen.contains("FAVORITES\nNews Two\n"));
        assertTrue(screen, !screen.contains("News One"));
    }

    @Test
    public void vodSavesPositionOnBackAndOffersResume() throws Exception {
        final Activity player = driver.start(vodIntent());
        assertEquals(driver.server.baseUrl() + "/movie/demo/demo1234/101.mp4", exo(player).getUrl());
        // The dialog shown at start is confirmed before waiting for the stream.
        clickDialog(R.id.button_yes);
        driver.settle();
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                // The one-hour duration being known means the stream is open.
                return exo(player).getDuration() == 3600000L;
            }
        });
        // 20 seconds of looper time play 20 s; the saved value is allowed up to 21000 for time
        // that passes before BACK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        keyUp(player, KeyEvent.KEYCODE_BACK);
        driver.settle();
        // Stored under the stream id and the engine name.
        int saved = new ContentDatabase(app).getResumePosition("101", "EXO");
        assertTrue(String.valueOf(saved), saved >= 20000 && saved < 21000);

        // Next time it pauses and offers to resume; Resume seeks there and plays.
        final Activity again = driver.start(vodIntent());
        assertTrue(AppDriver.screenText(again).contains("Do you want to Resume Playback?"));
        // The prompt is answered only once the engine is ready.
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                return exo(again).getPlaybackState() == Player.STATE_READY;
            }
        });
        clickDialog(R.id.button_yes);
        assertTrue(exo(again).getPlayWhenReady());
        // At or past the saved position, since playback may already have moved on.
        assertTrue(String.valueOf(exo(again).getCurrentPosition()), exo(again).getCurrentPosition() >= saved);
    }

    @Test
    public void ijkPlayerPlaysTheChannel() throws Exception {
        // The whichplayer pref overrides the EXO set in setUp, and the player copies it into
        // Config.WHICH_PLAYER, as the last assertion shows.
        app.getSharedPreferences(Config.BUNDLE_ID, 0).edit().putString("whichplayer", "IJK").commit();
        Activity player = driver.start(liveIntent(1));

        final xciptvPlayer ijk = (xciptvPlayer) player.findViewById(R.id.player);
        assertEquals(live + "12.ts", ijk.getUrl());
        // With IJK the ExoPlayer view is hidden.
        assertEquals(View.GONE, player.findViewById(R.id.player_view).getVisibility());
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                return ijk.isPlaying();
            }
        });
        assertEquals("IJK", Config.WHICH_PLAYER);
    }

    @Test
    public void audioChannelWithOneListingShowsItAndHasNoTracksToChoose() throws Exception {
        // driver.portal serves this short-EPG answer, one listing dated 2030, with audio/mpeg as
        // the media type, and returns its base URL.
        String base = driver.portal("{\"epg_listings\":[{\"title\":\"T25seSBTaG93\",\"description\":\"T25seSBTaG93\","
                + "\"start\":\"2030-01-01 10:00:00\",\"end\":\"2030-01-01 11:00:00\"}]}", "audio/mpeg");
        // Same extras, but the stream URL points at this server's mp3.
        final Activity player = driver.start(liveIntent(0).putExtra("streamurl", base + "/live/demo/demo1234/11.mp3"));
        AppDriver.waitFor(new AppDriver.Check() {
            public boolean ok() {
                return exo(player).getPlaybackState() == Player.STATE_READY && ((ListView) player.findViewById(R.id.listview_epg)).getAdapter() != null;
            }
        });
        assertEquals("Only Show", text(player, R.id.txt_epg_programe_title));
        // One listing gives one row.
        assertEquals(1, ((ListView) player.findViewById(R.id.listview_epg)).getAdapter().getCount());

        player.findViewById(R.id.btn_p_video).performClick();
        player.findViewById(R.id.btn_p_sub).performClick();
        // With only audio there are no subtitle tracks, so the subtitle button shows this message.
        assertTrue(AppDriver.screenText(player).contains("No Subtitles Available."));

        // The EPG button opens the guide once.
        player.findViewById(R.id.btn_epg_player).performClick();
        assertEquals(EPGActivityXMLTV.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The second read is null, so the click started exactly one activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void panelWithoutAnswersLeavesThePlayerRunning() throws Exception {
        // The panel path answers nothing, so no message or announcement arrives.
        Config.SERVER_API = driver.server.baseUrl() + "/none/";
        Activity player = driver.start(liveIntent(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        driver.settle();
        // The announcement layout stays hidden and the activity keeps running.
        assertEquals(0f, player.findViewById(R.id.layout_ann_player).getAlpha(), 0f);
        assertTrue(!player.isFinishing());
    }

    @Test
    public void sleepPromptComesThreeHoursAfterAMorningStart() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Local time is 13:30, so the start 3 h 1 min back was in the morning.
        TimeZone.setDefault(new SimpleTimeZone((int) (48600000L - now % 86400000L), "afternoon"));
        try {
            PlayStreamEPGActivity player = (PlayStreamEPGActivity) driver.start(liveIntent(0));
            // 10860000 ms is 3 h 1 min, so the last play time is 10:29 local; the test sets the
            // activity's lastPlayTime field directly, in its own dateFormat.
            player.lastPlayTime = player.dateFormat.format(new Date(now - 10860000L));
            // Then 61 seconds of looper time before looking for the prompt.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(AppDriver.screenText(player).contains("going to sleep"));
        } finally {
            // Restored in finally so that a failed assertion does not leave the zone for later
            // tests.
            TimeZone.setDefault(zone);
        }
    }
}
