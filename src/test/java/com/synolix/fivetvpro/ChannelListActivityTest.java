/*
 * Drives ChannelListActivity after TestState has loaded the portal's content. It also follows the
 * screens that the grids and buttons open. Helpers pick a category by name from the activity's
 * categories list, and read rows from the static channelGrid through its adapter. A click builds
 * the rows first, so the grid's listeners exist before the row is clicked. Static Config fields
 * carry state between steps. PARENTAL_CONTROL_STATUS is reset to "locked" before every test, and
 * WHICH_CAT and CAT_NAME are checked after clicks.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.synolix.fivetvpro.EPG.EPGActivity;
import com.synolix.fivetvpro.EPG.EPGActivityXMLTV;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.DatabaseHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen behind the sign-in, with the stand-in portal's content loaded, and the screens its grids open. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {
    AppDriver driver;
    Application app;
    Activity main;
    String base;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        // Config's static field would otherwise keep an unlock from an earlier test.
        Config.PARENTAL_CONTROL_STATUS = "locked";
        // The main screen then starts with the portal's categories and channels already available.
        TestState.contentLoaded(app, driver);
        base = driver.server.baseUrl();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    void start() throws Exception {
        main = driver.start(new Intent(app, ChannelListActivity.class));
    }

    /** Chooses a category by its name in the left list, as a click on it. */
    void category(String name) throws Exception {
        // Matches the name in the activity's categories list and clicks the same index in the
        // ListView. If no name matches, an AssertionError is thrown.
        ListView list = (ListView) main.findViewById(R.id.list_categories);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ChannelListActivity) main).categories.get(i).get("category_name").equals(name)) {
                list.performItemClick(null, i, 0);
                driver.settle();
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The grid's rows as shown (their adapter's views also install the grid's listeners). */
    String grid() {
        // channelGrid is static, so it refers to whichever ChannelListActivity last set it.
        GridView grid = ChannelListActivity.channelGrid;
        StringBuilder text = new StringBuilder();
        // A null adapter, as in a locked category, reads as the empty string.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row on every call.
            View row = grid.getAdapter().getView(i, null, grid);
            text.append(((TextView) row.findViewById(R.id.txt_channel_name_list)).getText()).append('\n');
        }
        return text.toString();
    }

    /** Clicks a grid row and follows the app to the screen it opens. */
    Activity click(int position) throws Exception {
        // Rows are built first so their listeners are set before the click.
        grid();
        ChannelListActivity.channelGrid.performItemClick(null, position, 0);
        return driver.settle();
    }

    @Test
    public void liveCategoriesChannelClickAndFavourites() throws Exception {
        // The fourth argument, "21", is the stream id that getFourth() returns later.
        new DatabaseHelper(app).addFavourite("3", "Sport Live", "live", "21", "", "sport.demo", "1700000000", "2", "", "1", "", "2");
        start();

        String screen = AppDriver.screenText(main);
        // Categories are listed in this order, with FAVORITES first.
        assertTrue(screen, screen.contains("FAVORITES\nNEWS\nSPORTS\nADULT NIGHT\nRADIO\n"));
        // FAVORITES opens first and lists the favourite
        assertEquals("FAV", Config.WHICH_CAT);
        assertEquals("SPORT LIVE\n", grid());

        category("NEWS");
        assertEquals("NEWS ONE\nNEWS TWO\n", grid());
        // Position 1 of the NEWS grid is News Two.
        Activity player = click(1);
        assertTrue(player instanceof PlayStreamEPGActivity);
        Intent intent = player.getIntent();
        assertEquals(base + "/live/demo/demo1234/12.ts", intent.getStringExtra("streamurl"));
        assertEquals("News Two", intent.getStringExtra("name"));
        assertEquals("12", intent.getStringExtra("stream_id"));
        assertEquals("1", intent.getStringExtra("position"));
        // The filtered array holds the category's two channels, while c_array holds five.
        assertEquals(2, new JSONArray(intent.getStringExtra("c_array_filtered")).length());
        assertEquals(5, new JSONArray(intent.getStringExtra("c_array")).length());
        assertEquals("99999", new JSONArray(intent.getStringExtra("category_list")).getJSONObject(0).getString("category_id"));
        assertEquals("NEWS", Config.CAT_NAME);

        // A long press on a favourite offers its removal
        category("FAVORITES");
        GridView grid = ChannelListActivity.channelGrid;
        // The long-press listener is called directly, with a null view, for position 0.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        assertEquals("", grid());
        assertEquals(0, new DatabaseHelper(app).getFavourites().size());
    }

    @Test
    public void removalTakesThePressedFavouriteWhenTheGridRedraws() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        db.addFavourite("1", "News One", "live", "11", "", "news1.demo", "1700000000", "1", "", "1", "", "3");
        db.addFavourite("3", "Sport Live", "live", "21", "", "sport.demo", "1700000000", "2", "", "1", "", "2");
        start();
        assertEquals("NEWS ONE\nSPORT LIVE\n", grid());
        GridView grid = ChannelListActivity.channelGrid;
        // grid() rebuilds the rows between the long press and the confirmation. The removal must
        // still take News One, the pressed row.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_yes).performClick();
        assertEquals("SPORT LIVE\n", grid());
        assertEquals("21", db.getFavourites().get(0).getFourth());
    }

    @Test
    public void adultCategoryOpensOnlyWithParentalPassword() throws Exception {
        start();
        category("ADULT NIGHT");
        // The category opens no grid until the password is given.
        assertNull(ChannelListActivity.channelGrid.getAdapter());
        assertTrue(AppDriver.screenText(main).contains("Parental (Lock)"));

        // A wrong password leaves the status "locked" and the grid empty.
        password("9999");
        assertNull(ChannelListActivity.channelGrid.getAdapter());
        assertEquals("locked", Config.PARENTAL_CONTROL_STATUS);

        // The category is picked again to bring the password dialog back.
        category("ADULT NIGHT");
        password(Config.PARENTAL_CONTROL);
        assertEquals("LATE NIGHT\n", grid());
    }

    void password(String password) throws Exception {
        // The dialog's custom view is the EditText the password goes into.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
    }

    @Test
    public void catchupRadioGuidesAndSettingsOpenTheirScreens() throws Exception {
        start();
        main.findViewById(R.id.btn_catchup).performClick();
        driver.settle();
        // Catch-up lists two categories, and its grid shows only News One.
        assertEquals(2, ((ListView) main.findViewById(R.id.list_categories)).getAdapter().getCount());
        assertEquals("NEWS ONE\n", grid());
        Activity catchup = click(0);
        assertTrue(catchup instanceof CatchupDetailsActivity);
        assertEquals("11", catchup.getIntent().getStringExtra("stream_id"));
        // The archive length comes from the channel's data as "3".
        assertEquals("3", catchup.getIntent().getStringExtra("tv_archive_duration"));

        main.findViewById(R.id.btn_radio).performClick();
        driver.settle();
        assertEquals("RADIO JAZZ\n", grid());
        Activity radio = click(0);
        assertTrue(radio instanceof RadioPlayerActivity);
        assertEquals(base + "/live/demo/demo1234/41.ts", radio.getIntent().getStringExtra("stream"));
        assertEquals("Radio Jazz", radio.getIntent().getStringExtra("radioname"));

        // Both guides and settings open from their buttons
        assertEquals(EPGActivityXMLTV.class.getName(), opened(R.id.btn_tv_guide));
        assertEquals(EPGActivity.class.getName(), opened(R.id.btn_epg));
        assertEquals(SettingsMenuActivity.class.getName(), opened(R.id.btn_settings));
    }

    /** The screen a button starts (taken, so that the driver does not open it). */
    String opened(int button) {
        main.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void movieAndSeriesPlay() throws Exception {
        start();
        main.findViewById(R.id.btn_movies).performClick();
        driver.settle();
        assertEquals("FAST ROAD\n", grid());
        Activity info = click(0);
        assertTrue(info instanceof MovieInfoActivity);
        String text = AppDriver.screenText(info);
        assertTrue(text, text.contains("Fast Road\n") && text.contains("Action\n") && text.contains("A driver races across the country."));
        info.findViewById(R.id.btn_play).performClick();
        Activity player = driver.settle();
        assertTrue(player instanceof PlayStreamEPGActivity);
        assertEquals(base + "/movie/demo/demo1234/101.mp4", player.getIntent().getStringExtra("streamurl"));
        // The description joins rating, genre and release date of the movie.
        assertEquals("RATING: 7.1 GENRE: Action DATE: 2020-05-01", player.getIntent().getStringExtra("program_desc"));

        main.findViewById(R.id.btn_series).performClick();
        driver.settle();
        assertEquals("CITY LIGHTS\n", grid());
        Activity series = click(0);
        assertTrue(series instanceof SeriesActivity);
        text = AppDriver.screenText(series);
        assertTrue(text, text.contains("Life in a big city.") && text.contains("City Lights S02E01"));
        ListView episodes = SeriesActivity.episodeListView;
        // Builds one episode row before the click, as the grid helpers do.
        episodes.getAdapter().getView(0, null, episodes);
        episodes.performItemClick(null, 2, 0);
        player = driver.settle();
        assertTrue(player instanceof PlayStreamEPGActivity);
        assertEquals(base + "/series/demo/demo1234/303.mp4", player.getIntent().getStringExtra("streamurl"));
        assertEquals("303", player.getIntent().getStringExtra("id"));
        // c_array carries three entries for the series.
        assertEquals(3, new JSONArray(player.getIntent().getStringExtra("c_array")).length());
    }
}
