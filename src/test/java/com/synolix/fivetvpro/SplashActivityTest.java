package com.synolix.fivetvpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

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

        Activity screen = driver.start(launch);

        assertTrue(screen instanceof DeviceStatus);
        assertEquals(1, driver.stack.size());
    }

    @Test
    public void refreshOnDeviceStatusShowsFailedDialog() throws Exception {
        Activity screen = driver.start(new Intent(RuntimeEnvironment.getApplication(), DeviceStatus.class));

        screen.findViewById(R.id.btn_refresh_ds).performClick();
        driver.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Failed!", shadowOf(dialog).getTitle().toString());
        assertTrue(driver.current() instanceof DeviceStatus);
    }
}
