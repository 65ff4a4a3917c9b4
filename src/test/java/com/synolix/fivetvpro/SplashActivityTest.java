/*
 * Starts the app the way the launcher does and checks where it ends with no licence or sign-in
 * prepared. It then checks the device-status screen's support details and its refresh button. Each
 * test gets its own AppDriver, which tearDown stops.
 */
package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.synolix.fivetvpro.Util.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void launcherWithRefusedLicenceEndsOnDeviceStatus() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(Config.BUNDLE_ID);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        // With no stored state the splash goes on to DeviceStatus; a stack of one means the splash
        // screen itself did not stay open.
        Activity screen = driver.start(launch);

        assertTrue(screen instanceof DeviceStatus);
        assertEquals(1, driver.stack.size());
    }

    @Test
    public void deviceStatusShowsSupportAndRefreshShowsFailedDialog() throws Exception {
        // DeviceStatus reads the support email and phone from these preferences; commit writes
        // them before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(Config.BUNDLE_ID, 0).edit()
                .putString("support_email", "support@example.com").putString("support_phone", "+1 555 0100").commit();
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), DeviceStatus.class));
        assertEquals("support@example.com", ((TextView) screen.findViewById(R.id.txt_email_ds)).getText().toString());
        assertEquals("+1 555 0100", ((TextView) screen.findViewById(R.id.txt_phone_ds)).getText().toString());

        screen.findViewById(R.id.btn_refresh_ds).performClick();
        // settle lets the refresh finish; with no licence state it shows a Failed! alert, and the
        // screen stays on DeviceStatus.
        driver.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Failed!", shadowOf(dialog).getTitle().toString());
        assertTrue(driver.current() instanceof DeviceStatus);
    }
}
