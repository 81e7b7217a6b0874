/*
 * Drives the control panel, and the lock, unlock, humidity, door and rename screens it opens,
 * against the local cloud server from CloudTest. The tests check panel text, toasts and dialogs,
 * and then the cloud's own records through post(). Each test starts from the default seed.
 * Restarting the cloud in the middle of a test gives a server that has forgotten a pending
 * command, and stopping it gives one that can't be reached. A command shows a dialog while it
 * waits, and waiting() reports whether the latest dialog is still up.
 */
package com.jalvera.cabinet.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.jalvera.cabinet.CloudTest;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.db.DeviceDao;
import com.jalvera.cabinet.utils.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cloud.CabinetCloud;

public class ControlActivityTest extends CloudTest {

    /**
     * Opens the control panel and waits for the first status.
     */
    private ControlActivity open(String deviceId, String status) {
        ControlActivity control = launchControl(deviceId, status);
        // The status text stays empty until the first status answer arrives.
        waitUntil(() -> !text(control.getWindow().getDecorView(), R.id.tvStatus).isEmpty());
        return control;
    }

    private static String panel(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown since the last reset.
        return dialog == null ? null : shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    /**
     * A tap at horizontal position x, 50 ms long; it is used both for keypad keys and to pick a
     * SeekBar position.
     */
    private static void touch(View view, float x) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private OpenDoorActivity typePassword(ControlActivity control, String password) {
        click(control.findViewById(R.id.tv_open_door));
        OpenDoorActivity door = follow(control, OpenDoorActivity.class);
        // Indexed by digit, so '3' - '0' = 3 picks ctv_3.
        int[] keys = {R.id.ctv_0, R.id.ctv_1, R.id.ctv_2, R.id.ctv_3, R.id.ctv_4,
                R.id.ctv_5, R.id.ctv_6, R.id.ctv_7, R.id.ctv_8, R.id.ctv_9};
        for (char digit : password.toCharArray()) {
            touch(door.findViewById(keys[digit - '0']), 5);
        }
        click(door.findViewById(R.id.ctvOpen));
        // Returned as soon as the open key is tapped, before the cloud answers.
        return door;
    }

    private String doorRecords(String type) throws Exception {
        // Tests compare this answer's length before and after an action to see whether a record
        // was added.
        return post("/doorrecode", "did=70010001&page=1&type=" + type);
    }

    @Test
    public void showsTheCabinetsStatusAndKeepsPolling() throws Exception {
        // Status "1" is passed as online; the expected temperature and humidity come from the
        // default seed.
        ControlActivity control = open("70010001", "1");
        assertEquals("在线", panel(control, R.id.tvStatus));
        assertEquals("24 ℃", panel(control, R.id.tvTemp));
        assertEquals("48% RH", panel(control, R.id.tvHumidity));
        assertEquals("未锁死", panel(control, R.id.tvLockStatus));

        // Locking directly at the cloud, with no tap in the app, shows that the panel keeps asking
        // for the status.
        post("/lockit", "did=70010001");
        waitUntil(() -> panel(control, R.id.tvLockStatus).equals("已锁死"));
    }

    @Test
    public void anOfflineCabinetRefusesEveryCommand() {
        ControlActivity control = open("70010002", "0");
        assertEquals("离线", panel(control, R.id.tvStatus));
        for (int id : new int[]{R.id.tv_lock, R.id.tv_unlock, R.id.tv_sethumidity, R.id.tv_open_door}) {
            // Cleared each round so that dialogTitle() reads the dialog opened by this tap.
            ShadowDialog.reset();
            click(control.findViewById(id));
            assertEquals(context.getString(R.string.offline_cannot_operate), dialogTitle());
        }
        // None of the four buttons opened a command screen.
        assertNull(shadowOf(control).getNextStartedActivity());
    }

    @Test
    public void locksRefusesTheDoorWhileLockedAndUnlocks() {
        ControlActivity control = open("70010001", "1");
        click(control.findViewById(R.id.tv_lock));
        waitUntil(() -> ShadowToast.showedToast(context.getString(R.string.lock_sucess)));
        assertEquals("已锁死", panel(control, R.id.tvLockStatus));

        // While the cabinet is locked, the door button only shows a toast and opens nothing.
        click(control.findViewById(R.id.tv_open_door));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.tips_unlock)));
        assertNull(shadowOf(control).getNextStartedActivity());

        click(control.findViewById(R.id.tv_unlock));
        waitUntil(() -> ShadowToast.showedToast(context.getString(R.string.unlocked)));
        assertEquals("未锁死", panel(control, R.id.tvLockStatus));
    }

    @Test
    public void lockingWithTheDoorOpenIsRefusedByTheCabinet() throws Exception {
        JsonObject seed = JsonUtil.json2Bean(CabinetCloud.seed(), JsonObject.class);
        JsonObject cabinet = seed.getAsJsonArray("cabinets").get(0).getAsJsonObject();
        // Setting doorClosesAt to Long.MAX_VALUE keeps the door open for the whole test.
        cabinet.addProperty("doorOpen", true);
        cabinet.addProperty("doorClosesAt", Long.MAX_VALUE);
        // Replaces the cloud started by @Before with one that uses the changed seed.
        startCloud(seed.toString());
        ControlActivity control = open("70010001", "1");
        click(control.findViewById(R.id.tv_lock));
        waitUntil(() -> context.getString(R.string.locK_un_open).equals(dialogTitle()));
        // The refused lock leaves the lock status as it was.
        assertEquals("未锁死", panel(control, R.id.tvLockStatus));
    }

    private static boolean waiting() {
        // Assumes some dialog has already been shown.
        return ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void aRefusedCommandShowsTheServersErrorAndClosesItsDialog() {
        // launchControl is used directly here, without waiting for a first status.
        ControlActivity control = launchControl("99999999", "1");
        for (int id : new int[]{R.id.tv_lock, R.id.tv_unlock, R.id.tv_sethumidity, R.id.tv_open_door}) {
            ShadowToast.reset();
            if (id == R.id.tv_open_door) {
                // The door command needs a password typed first, and the humidity command needs
                // the confirm button on the next screen.
                typePassword(control, "123456");
            } else {
                click(control.findViewById(id));
            }
            if (id == R.id.tv_sethumidity) {
                click(follow(control, SetHumidityActivity.class).findViewById(R.id.btn_confirm));
            }
            waitUntil(() -> ShadowToast.showedToast(context.getString(R.string.lack_device)));
            // The error must also close the waiting dialog.
            assertFalse(waiting());
        }
    }

    @Test
    public void aLockWhoseResultIsLostEndsAndPollingGoesOn() throws Exception {
        ControlActivity control = open("70010001", "1");
        click(control.findViewById(R.id.tv_lock));
        // Waits for the panel's tm for the lock, so that the fresh cloud below meets a command
        // that is already pending.
        waitUntil(() -> control.tm != null);
        // A cloud that lost the command answers its feedback with an error code.
        startCloud(CabinetCloud.seed());
        waitUntil(() -> ShadowToast.showedToast(context.getString(R.string.parameter_err)));
        assertFalse(waiting());
        // Polling still updates the panel after the failed command.
        post("/lockit", "did=70010001");
        waitUntil(() -> panel(control, R.id.tvLockStatus).equals("已锁死"));

        String lockTm = control.tm;
        click(control.findViewById(R.id.tv_unlock));
        // A changed tm shows the unlock is pending before the cloud is stopped.
        waitUntil(() -> !lockTm.equals(control.tm));
        cloud.stop();
        // Even with the cloud unreachable, the dialog of the pending unlock must close.
        waitUntil(() -> !waiting());
        // A new command sent while no server is running must not leave its dialog up either.
        click(control.findViewById(R.id.tv_lock));
        waitUntil(() -> !waiting());
    }

    @Test
    public void aHumidityOrDoorResultThatIsLostClosesTheDialog() throws Exception {
        ControlActivity control = open("70010001", "1");
        click(control.findViewById(R.id.tv_sethumidity));
        SetHumidityActivity humidity = follow(control, SetHumidityActivity.class);
        click(humidity.findViewById(R.id.btn_confirm));
        // As in the lock case, this waits for the pending humidity command and then swaps in a
        // fresh cloud.
        waitUntil(() -> humidity.tm != null);
        startCloud(CabinetCloud.seed());
        waitUntil(() -> ShadowToast.showedToast(context.getString(R.string.parameter_err)));
        assertFalse(waiting());

        OpenDoorActivity door = typePassword(control, "123456");
        waitUntil(() -> door.tm != null);
        cloud.stop();
        waitUntil(() -> !waiting());
        // Retries each screen's command with the cloud down; both dialogs must close.
        for (Activity screen : new Activity[]{humidity, door}) {
            click(screen.findViewById(screen == door ? R.id.ctvOpen : R.id.btn_confirm));
            waitUntil(() -> !waiting());
        }
    }

    @Test
    public void setsTheHumidityChosenFromTheLastSetValue() throws Exception {
        ControlActivity control = open("70010001", "1");
        for (int drag = 0; drag < 2; drag++) {
            click(control.findViewById(R.id.tv_sethumidity));
            SetHumidityActivity humidity = follow(control, SetHumidityActivity.class);
            SeekBar seekBar = humidity.findViewById(R.id.seekBar1);
            // The bar starts at 30, which is the last set value 55 minus the offset of 25. The
            // first round sets 55 again, so the second round starts there too.
            assertEquals(55 - 25, seekBar.getProgress());
            if (drag == 1) {
                touch(seekBar, seekBar.getWidth() * 3 / 4f);
            }
            int chosen = seekBar.getProgress() + 25;
            click(humidity.findViewById(R.id.btn_confirm));
            waitUntil(humidity::isFinishing);
            assertTrue(ShadowToast.showedToast(context.getString(R.string.set_sucess)));
            // The cloud's cabinet data must report the chosen value as shm.
            assertTrue(post("/cabinetdata", "did=70010001").contains("\"shm\":" + chosen));
        }
    }

    @Test
    public void opensTheDoorWithTheRightPasswordOnly() throws Exception {
        ControlActivity control = open("70010001", "1");
        OpenDoorActivity door = typePassword(control, "12345");
        // Five digits bring up the length message in the latest dialog.
        assertEquals(context.getString(R.string.tips_passlenth),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        door = typePassword(control, "654321");
        waitUntil(() -> ShadowToast.showedToast(context.getString(R.string.pass_error)));
        assertFalse(waiting());
        assertFalse(door.isFinishing());
        // The wrong password must leave an alarm of type 0 in the cloud's alarm records.
        assertTrue(post("/alarmrecode", "did=70010001&page=1").contains("\"type\":0"));

        // Door records of type 2 are read before the right password is typed, so the later answer
        // can be compared with them.
        String opened = doorRecords("2");
        door = typePassword(control, "123456");
        waitUntil(door::isFinishing);
        assertTrue(ShadowToast.showedToast(context.getString(R.string.opened)));
        assertTrue(doorRecords("2").length() > opened.length());
    }

    @Test
    public void renamesTheCabinet() throws Exception {
        // The local row lets findName return the saved name below.
        new DeviceDao(context).add("70010001");
        ControlActivity control = open("70010001", "1");
        ((Toolbar) control.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_setting, 0);
        ChangeNameActivity rename = follow(control, ChangeNameActivity.class);
        EditText name = rename.findViewById(R.id.etName);
        // The field fills in asynchronously with the seeded name.
        waitUntil(() -> name.getText().toString().equals("书房"));

        // A name made only of spaces counts as empty.
        name.setText("  ");
        click(rename.findViewById(R.id.btnConfirm));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.input_device_name)));
        assertFalse(rename.isFinishing());

        name.setText("卧室");
        click(rename.findViewById(R.id.btnConfirm));
        waitUntil(rename::isFinishing);
        // The new name must reach both the local table and the cloud.
        assertEquals("卧室", new DeviceDao(context).findName(context, "70010001").deviceName);
        assertTrue(post("/findrename", "dids=70010001").contains("卧室"));
    }
}
