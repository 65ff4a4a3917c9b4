/*
 * Drives the sign-in screen against the portal AppDriver serves, with only the portal URL stored
 * in prefs beforehand. signIn types a user name and password, clicks login and settles, then
 * returns whichever activity is on top. One test checks that an empty password and a wrong one
 * keep the sign-in screen, with a message and no account or scheduled job. The other checks what a
 * good sign-in stores in the account table and prefs, that the guide job is scheduled, and that
 * the main screen opens with its categories.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.synolix.fivetvpro.Util.Config;
import com.synolix.fivetvpro.database.DatabaseHelper;
import com.synolix.fivetvpro.model.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The sign-in against the stand-in portal, from the state a valid licence leaves (prefs, no account). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    AppDriver driver;
    Application app;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        app = RuntimeEnvironment.getApplication();
        Config.XCIPTV_PROCESS_STATUS = 0;
        // The portal key points sign-in at the local server.
        app.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE).edit()
                .putString("portal", driver.server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    Activity signIn(Activity screen, String username, String password) throws Exception {
        ((EditText) screen.findViewById(R.id.edt_username)).setText(username);
        ((EditText) screen.findViewById(R.id.edt_password)).setText(password);
        screen.findViewById(R.id.btn_login).performClick();
        // settle returns the top activity, which may no longer be the sign-in screen.
        return driver.settle();
    }

    @Test
    public void emptyFieldOrWrongPasswordStaysOnSignIn() throws Exception {
        Activity screen = driver.start(new Intent(app, LoginActivity.class));

        // An empty password counts as an empty field.
        screen = signIn(screen, "demo", "");
        assertTrue(AppDriver.screenText(screen).contains("Please enter your user name and password."));

        screen = signIn(screen, "demo", "wrong");
        assertTrue(screen instanceof LoginActivity);
        assertTrue(AppDriver.screenText(screen).contains("Wrong user name or password."));
        // A failed sign-in stores no account and schedules no job.
        assertNull(new DatabaseHelper(app).getUserAccount());
        assertEquals(0, ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().size());
    }

    @Test
    public void goodCredentialsStoreAccountAndOpenMainScreenAfterUpdate() throws Exception {
        // Sign-in is done on the screen just started.
        Activity screen = signIn(driver.start(new Intent(app, LoginActivity.class)), "demo", "demo1234");

        UserAccount account = new DatabaseHelper(app).getUserAccount();
        assertEquals(driver.server.baseUrl(), account.getServerUrl());
        assertEquals("demo", account.getUsername());
        assertEquals("demo1234", account.getPassword());
        SharedPreferences prefs = app.getSharedPreferences(Config.BUNDLE_ID, Context.MODE_PRIVATE);
        assertEquals("Welcome to the demo portal", prefs.getString("message", null));
        assertEquals("0", prefs.getString("is_trial", null));
        assertEquals("1", prefs.getString("max_connections", null));
        assertEquals("1924992000", prefs.getString("exp_date", null));
        assertEquals("Active", prefs.getString("status_acc", null));
        // The timezone saved is the device's default zone ID.
        assertEquals(java.util.TimeZone.getDefault().getID(), prefs.getString("timezone", null));
        assertEquals("ts", prefs.getString("streamFormat", null));
        // The first pending job runs the guide job service.
        assertEquals("com.synolix.fivetvpro.Util.EPGJobService", ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE))
                .getAllPendingJobs().get(0).getService().getClassName());

        // No content yet: the main screen ran the full update first, and loaded when it returned
        assertTrue(screen instanceof ChannelListActivity);
        ListView categories = (ListView) screen.findViewById(R.id.list_categories);
        // Five rows in the category list once the update has loaded them.
        assertEquals(5, categories.getAdapter().getCount());
    }
}
