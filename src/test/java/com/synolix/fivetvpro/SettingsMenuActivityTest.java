/*
 * Drives the settings screen through its grid tiles, as a user would, after TestState has written
 * a signed-in account and loaded content from the server the driver runs. setUp saves the three
 * static Config fields the tests change, and tearDown puts them back after stopping the driver, so
 * later tests start from the earlier values. Each test opens a tile with tile, presses buttons
 * with click and reads the dialog that results. It checks both the text shown and what was written
 * to shared preferences and Config.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.synolix.fivetvpro.SpeedTest.SpeedTestActivity;
import com.synolix.fivetvpro.UpdateContents.UpdateContents;
import com.synolix.fivetvpro.UpdateContents.UpdateTvVodSeries;
import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.ContentDatabase;
import com.synolix.fivetvpro.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tiles, started as the main screen starts Settings, on a signed-in state with content loaded. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMenuActivityTest {
    /**
     * Runs the activities under test; TestState reads its server's base URL as the portal.
     */
    AppDriver driver;
    Application app;
    SharedPreferences prefs;
    Activity settings;
    String player, parental;
    int ratio;

    @Before
    public void setUp() throws Exception {
        // Config fields are static, so values set by one test would otherwise stay for the next;
        // these copies are written back in tearDown.
        player = Config.WHICH_PLAYER;
        parental = Config.PARENTAL_CONTROL;
        ratio = Config.IJK_PLAYER_AS_RATIO;
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        // Runs before Settings is started so the account, licence and content it shows are already
        // in place.
        TestState.contentLoaded(app, driver);
        prefs = app.getSharedPreferences(Config.BUNDLE_ID, 0);
        settings = driver.start(new Intent(app, SettingsMenuActivity.class));
    }

    @After
    public void tearDown() {
        driver.stop();
        Config.WHICH_PLAYER = player;
        Config.PARENTAL_CONTROL = parental;
        Config.IJK_PLAYER_AS_RATIO = ratio;
    }

    /** Clicks the tile as a person would and returns the dialog it opens. */
    Dialog tile(String label) {
        // The tile's position is the label's index in menuItems, so the labels used by the tests
        // must match those strings exactly. The item view is built from the adapter for that
        // position, so the click carries a real view.
        GridView grid = (GridView) settings.findViewById(R.id.giveView);
        int position = Arrays.asList(((SettingsMenuActivity) settings).menuItems).indexOf(label);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        // Idling the main looper runs the click's posted work, so the dialog it opens is the
        // latest one when read below.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Presses a button and returns the latest dialog afterwards: the message dialog with
     * txt_title_xd when the button opens one, otherwise the same dialog.
     */
    Dialog click(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Joins all text in the dialog's view tree as gathered by AppDriver.collectText; the
     * video-size check depends on the order in which those views are visited.
     */
    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        AppDriver.collectText(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    @Test
    public void infoTilesShowTheLicenceAccountAndSupport() throws Exception {
        // Expected values come from TestState.signedIn: app name and customer id appear
        // upper-cased, and the licence shows only the last twelve characters of the stored appkey,
        // upper-cased, behind four asterisks.
        Dialog app = tile("APP");
        assertEquals("DEMO TV", text(app, R.id.txt_appname_d));
        assertEquals("****EF56GH78IJ90", text(app, R.id.txt_license_d));
        assertEquals(Config.PLAYER_AGENT + " (1.0)", text(app, R.id.txt_ver_d));
        assertEquals("C1", text(app, R.id.txt_cid_d));
        assertEquals("2030-12-31", text(app, R.id.txt_expire_d));

        Dialog account = tile("ACCOUNT");
        assertEquals("DEMO", text(account, R.id.txt_username_d));
        assertEquals("WELCOME TO THE DEMO PORTAL", text(account, R.id.txt_message_d));
        assertEquals("This is not Trial Account.", text(account, R.id.txt_trail_d));
        assertEquals("1", text(account, R.id.txt_maxcon_d));
        // exp_date 1924992000 is 2031-01-01 00:00 UTC, shown as a date of the device's zone.
        assertTrue(text(account, R.id.txt_expire_d).matches("2030-12-31|2031-01-01"));
        assertEquals("ACTIVE", text(account, R.id.txt_status_d));

        assertEquals("support@example.com\n+1 555 0100", text(tile("SUPPORT"), R.id.txt_title_xd));
    }

    @Test
    public void playerStreamTypeAndVideoSizeWriteTheChosenButton() throws Exception {
        // Set first so the dialog opens with Player One as the current choice; Player Two then
        // writes IJK to both the preference and Config.
        Config.WHICH_PLAYER = "EXO";
        Dialog dialog = tile("PLAYER");
        assertEquals("Player One is your Default Player", text(dialog, R.id.txt_player_selected));
        assertEquals("Default Player has been changed to Player Two.", text(click(dialog, R.id.btn_player_two), R.id.txt_title_xd));
        assertEquals("IJK", prefs.getString("whichplayer", null));
        assertEquals("IJK", Config.WHICH_PLAYER);
        dialog = tile("PLAYER");
        assertEquals("Player Two is your Default Player", text(dialog, R.id.txt_player_selected));
        click(dialog, R.id.btn_player_one);
        assertEquals("EXO", prefs.getString("whichplayer", null));
        assertEquals("EXO", Config.WHICH_PLAYER);

        dialog = tile("STREAM TYPE");
        // TestState stores streamFormat as ts, so MPEGTS is the starting choice; the second button
        // stores m3u8.
        assertEquals("MPEGTS (ts) is Selected", text(dialog, R.id.txt_player_selected));
        assertEquals("Default Stream type has been selected to HLS (m3u8).", text(click(dialog, R.id.btn_player_two), R.id.txt_title_xd));
        assertEquals("m3u8", prefs.getString("streamFormat", null));
        assertEquals("HLS (m3u8) is Selected", text(tile("STREAM TYPE"), R.id.txt_player_selected));

        dialog = tile("VIDEO SIZE");
        // The leading asterisk marks the current resize mode; FILL is marked before any choice is
        // stored.
        assertTrue(text(dialog).startsWith("* FILL\nFIT\nHEIGHT\nWIDTH\nZOOM"));
        assertEquals("Video Resize mode has been set to FIT", text(click(dialog, R.id.btn_fit_set), R.id.txt_title_xd));
        assertEquals("RESIZE_MODE_FIT", prefs.getString("video_resize", null));
        // Each resize button also sets Config.IJK_PLAYER_AS_RATIO: FIT gives 0 and WIDTH gives 4.
        assertEquals(0, Config.IJK_PLAYER_AS_RATIO);
        dialog = tile("VIDEO SIZE");
        assertEquals("* FIT", text(dialog, R.id.btn_fit_set));
        click(dialog, R.id.btn_width_set);
        assertEquals("RESIZE_MODE_FIXED_WIDTH", prefs.getString("video_resize", null));
        assertEquals(4, Config.IJK_PLAYER_AS_RATIO);
    }

    @Test
    public void epgTimeshiftStepsHalfHoursAndKeepsThemAcrossOpenings() throws Exception {
        // Each button moves the shift by 30 minutes, and closing stores hours and minutes as
        // separate signed strings. For example, three minus presses from 0 give -90 minutes,
        // stored as -1 and -30.
        Dialog dialog = tile("EPG TIMESHIFT");
        assertEquals("0 Hr 0 Min", text(dialog, R.id.txt_title));
        click(dialog, R.id.btn_minus);
        click(dialog, R.id.btn_minus);
        click(dialog, R.id.btn_minus);
        assertEquals("-1 Hr 30 Min", text(dialog, R.id.txt_title));
        click(dialog, R.id.btn_close);
        assertEquals("-1", prefs.getString("timeShiftHR", null));
        assertEquals("-30", prefs.getString("timeShiftMin", null));

        // Reopened, the stored -1.5 h goes on from there: one step up is -1 h.
        dialog = tile("EPG TIMESHIFT");
        assertEquals("-1 Hr 30 Min", text(dialog, R.id.txt_title));
        click(dialog, R.id.btn_add);
        assertEquals("-1 Hr 0 Min", text(dialog, R.id.txt_title));
        // From -60 minutes, three more presses pass -30 and 0 to reach +30, stored as hours 0 and
        // minutes 30.
        click(dialog, R.id.btn_add);
        click(dialog, R.id.btn_add);
        click(dialog, R.id.btn_add);
        click(dialog, R.id.btn_close);
        assertEquals("0", prefs.getString("timeShiftHR", null));
        assertEquals("30", prefs.getString("timeShiftMin", null));
    }

    @Test
    public void parentalPasswordChangesOnlyWithTheOldOneAndIsLoadedAtStart() throws Exception {
        // A known starting password gives the old-password check a fixed value to compare against.
        Config.PARENTAL_CONTROL = "0000";
        Dialog dialog = tile("PARENTAL");
        EditText oldPass = (EditText) dialog.findViewById(R.id.ed_old_password);
        EditText newPass = (EditText) dialog.findViewById(R.id.ed_new_password);

        // With both fields empty only the old-password field gets an error, so the fields are
        // checked in order and the check stops at the first failure.
        click(dialog, R.id.btn_change);
        assertEquals("Old Password is Empty", oldPass.getError().toString());
        assertNull(newPass.getError());
        oldPass.setText("9999");
        click(dialog, R.id.btn_change);
        assertEquals("New Password is Empty", newPass.getError().toString());

        newPass.setText("4321");
        // A wrong old password shows the message and leaves both Config and the stored preference,
        // under the key spelled parental_contorl, untouched.
        assertEquals("Old password is incorrect!", text(click(dialog, R.id.btn_change), R.id.txt_title_xd));
        assertEquals("0000", Config.PARENTAL_CONTROL);
        assertFalse(prefs.contains("parental_contorl"));

        oldPass.setText("0000");
        assertEquals("Password has been changed successfully!", text(click(dialog, R.id.btn_change), R.id.txt_title_xd));
        assertEquals("4321", prefs.getString("parental_contorl", null));
        assertEquals("4321", Config.PARENTAL_CONTROL);

        // The next start of the app reads the stored password.
        Config.PARENTAL_CONTROL = "0000";
        // Resetting Config first means the 4321 seen afterwards can only come from the preference
        // read during the splash start.
        driver.start(new Intent(app, SplashActivity.class));
        assertEquals("4321", Config.PARENTAL_CONTROL);
    }

    @Test
    public void updateContentOpensTheChosenUpdateScreen() throws Exception {
        // Player One starts UpdateTvVodSeries and Player Two starts UpdateContents;
        // getNextStartedActivity takes each started intent in turn.
        click(tile("UPDATE CONTENT"), R.id.btn_player_one);
        assertEquals(UpdateTvVodSeries.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(tile("UPDATE CONTENT"), R.id.btn_player_two);
        assertEquals(UpdateContents.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void speedTestTimesADownloadOfTheFirstChannel() throws Exception {
        // The tile starts SpeedTestActivity; settle lets the measurement finish and returns the
        // screen now on top.
        tile("SPEED TEST");
        Activity speedTest = driver.settle();
        assertTrue(speedTest instanceof SpeedTestActivity);
        // Accepts a rate with two decimals and a time with three, and captures the byte count so
        // the download can be checked as non-empty.
        Pattern measured = Pattern.compile("\\d+\\.\\d\\d Mbps \\((\\d+) bytes in \\d+\\.\\d{3} s\\)");
        TextView speed = (TextView) speedTest.findViewById(R.id.txt_speed);
        Matcher result = measured.matcher(speed.getText());
        assertTrue(speed.getText().toString(), result.matches());
        assertTrue(Long.parseLong(result.group(1)) > 0);

        speedTest.findViewById(R.id.btn_speed_again).performClick();
        // The placeholder appears at once on the press, before settle lets the new measurement
        // replace it.
        assertEquals("Testing...", speed.getText().toString());
        driver.settle();
        assertTrue(speed.getText().toString(), measured.matcher(speed.getText()).matches());
    }

    @Test
    public void signOutClearsAccountContentAndGuideThenReturnsToSplash() throws Exception {
        // The guide as a device keeps it: epg.xml in the app's folder, EasySave's lists in its files folder.
        File epg = new File("/data/data/" + Config.BUNDLE_ID + "/epg.xml");
        // Empty files are enough, since the test only checks that sign-out deletes them.
        File programmes = new File("/data/data/" + Config.BUNDLE_ID + "/files/porgramme_1");
        programmes.getParentFile().mkdirs();
        new FileOutputStream(epg).close();
        new FileOutputStream(programmes).close();
        // commit writes at once, so the player choice is on disk before sign-out; it must survive
        // while the account keys are removed.
        prefs.edit().putString("whichplayer", "IJK").commit();

        tile("SIGN OUT");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
        // Only the positive button signs out; the looper is idled so that its work, including the
        // start of SplashActivity, runs before the checks.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Sign-out empties the account table, channels and categories, both guide files and the
        // account preferences, but keeps the player preference.
        assertNull(new DatabaseHelper(app).getUserAccount());
        assertEquals(0, new ContentDatabase(app).getTvChannelCount());
        assertEquals(0, new ContentDatabase(app).getCategories().size());
        assertFalse(epg.exists());
        assertFalse(programmes.exists());
        assertFalse(prefs.contains("portal") || prefs.contains("streamFormat") || prefs.contains("exp_date"));
        assertEquals("IJK", prefs.getString("whichplayer", null));
    }
}
