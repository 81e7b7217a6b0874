/*
 * Robolectric tests for the two ways of adding a cabinet: configuring one on the home Wi-Fi, and
 * scanning its code. wifi() fakes the Wi-Fi connection through Robolectric shadows.
 * openConfigure() walks from ReadyActivity to ConfigureActivity by launching the intent that
 * ReadyActivity started. Results are checked through DeviceDao and, in one test, by reading the
 * device.db table directly. This shows how ids are encrypted at rest.
 */
package com.jalvera.cabinet.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.google.zxing.client.android.Intents;
import com.jalvera.cabinet.CloudTest;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.db.DeviceDao;
import com.scottyab.aescrypt.AESCrypt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

public class AddCabinetTest extends CloudTest {

    /**
     * Built on the test context, so it reads and writes the same database the activities use.
     */
    private final DeviceDao deviceDao = new DeviceDao(context);

    /**
     * The SSID "Home" and the BSSID are set on every call; only the state of the TYPE_WIFI network
     * info changes with the argument, CONNECTED or DISCONNECTED.
     */
    private void wifi(boolean connected) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    private ConfigureActivity openConfigure() {
        ReadyActivity ready = launch(ReadyActivity.class, new Intent());
        click(ready.findViewById(R.id.btnConfigure));
        // ReadyActivity is expected to finish itself when it hands over to the configure screen.
        assertTrue(ready.isFinishing());
        return launch(ConfigureActivity.class, shadowOf(ready).getNextStartedActivity());
    }

    @Test
    public void configuringACabinetStoresTheIdItAnswersAndTheListShowsIt() throws Exception {
        wifi(true);
        // The list screen is set up first and then paused and stopped. This checks that it shows a
        // cabinet added while it was in the background.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        ConfigureActivity configure = openConfigure();
        // The configure screen fills in the SSID from the faked Wi-Fi info.
        assertEquals("Home", text(configure.getWindow().getDecorView(), R.id.tvSsid));
        ((EditText) configure.findViewById(R.id.etPassword)).setText("secret");
        click(configure.findViewById(R.id.btnConfirm));
        // Waits for the screen to finish, which the test takes as the sign that configuring is
        // done.
        waitUntil(configure::isFinishing);
        // 70010003 is the id the cloud answered for the configured cabinet.
        assertNotNull(deviceDao.find("70010003"));
        // Stored under this install's own key, not the fixed one.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("device.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Reads the raw stored value, bypassing DeviceDao's decryption.
        try (Cursor stored = db.rawQuery("select deviceId from t_device", null)) {
            stored.moveToFirst();
            // Encrypting the same id with the fixed key "password" must give a different value
            // from the one stored.
            assertNotEquals(AESCrypt.encrypt("password", "70010003"), stored.getString(0));
        }
        db.close();

        // Brings the list screen back. It must show the new cabinet without being relaunched.
        main.restart().start().resume();
        idle(50);
        assertEquals(1, ((RecyclerView) main.get().findViewById(R.id.rv_cabinets)).getChildCount());
        // The name arrives from the cloud after the row is shown, so it is polled for.
        waitUntil(() -> "恒湿柜".equals(deviceDao.findName(context, "70010003").deviceName));
    }

    @Test
    public void configuringIsRefusedWithoutWifiOrPassword() {
        wifi(false);
        ConfigureActivity configure = openConfigure();
        ((EditText) configure.findViewById(R.id.etPassword)).setText("secret");
        click(configure.findViewById(R.id.btnConfirm));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.no_wifi)));

        wifi(true);
        ((EditText) configure.findViewById(R.id.etPassword)).setText("");
        click(configure.findViewById(R.id.btnConfirm));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.wifi_password)));
        // Gives any background work 500 ms; even then nothing may be stored and the screen stays
        // open.
        idle(500);
        assertTrue(deviceDao.getAllDevices().isEmpty());
        assertFalse(configure.isFinishing());
    }

    @Test
    public void aScannedCodeIsStoredOnceAfterTheCameraIsGranted() {
        // Granting the camera permission up front lets the scan action go straight to the scanner.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.CAMERA);
        ReadyActivity ready = launch(ReadyActivity.class, new Intent());
        ((Toolbar) ready.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_scan, 0);
        assertTrue(ready.isFinishing());
        Intent scan = shadowOf(ready).getNextStartedActivity();
        // The same scan is run twice with the same code, to show a repeated id is stored only
        // once.
        for (int i = 0; i < 2; i++) {
            ScanCodeActivity activity = launch(ScanCodeActivity.class, scan);
            Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
            // The scanner is the library's CaptureActivity, started for a result.
            assertEquals("com.journeyapps.barcodescanner.CaptureActivity", capture.getComponent().getClassName());
            // Feeds back the scanner's result as if a code had been read.
            shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "70010002"));
            assertTrue(activity.isFinishing());
        }
        assertEquals(1, deviceDao.getAllDevices().size());
        assertEquals("70010002", deviceDao.getAllDevices().get(0).deviceId);
        // Only the scanned id is stored, not another one.
        assertNull(deviceDao.find("70010001"));
    }
}
