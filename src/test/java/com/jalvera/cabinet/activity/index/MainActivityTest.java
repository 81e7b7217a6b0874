/*
 * Robolectric tests for the cabinet list screen, MainActivity. They cover listing the ids kept in
 * DeviceDao, bringing names and online statuses from the cloud into the list, deleting a cabinet,
 * opening its control panel, the instructions page, the version check and errors. Most tests store
 * ids, launch the screen with the package's launch intent, and then wait for values in the DAO or
 * text in the list rows, because the cloud answers asynchronously. Two tests replace the cloud
 * with their own HttpServer and point the app to it through the cabinet.server system property.
 */
package com.jalvera.cabinet.activity.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.jalvera.cabinet.CloudTest;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.WebViewActivity;
import com.jalvera.cabinet.activity.device.ControlActivity;
import com.jalvera.cabinet.db.DeviceDB;
import com.jalvera.cabinet.db.DeviceDao;
import com.jalvera.cabinet.utils.CacheUtils;
import com.jalvera.cabinet.utils.JsonUtil;
import com.scottyab.aescrypt.AESCrypt;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import cloud.CabinetCloud;

public class MainActivityTest extends CloudTest {

    /**
     * Shares the database with the activity under test, so the tests can seed ids and check what
     * the screen changed.
     */
    private final DeviceDao deviceDao = new DeviceDao(context);

    private MainActivity launchMain() {
        // Uses the manifest's launcher intent, so the activity starts as it would from the home
        // screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch(MainActivity.class, launch);
    }

    private static String row(RecyclerView list, int position) {
        // Builds "title status" for a child, for example "书房 在线". Because it reads attached
        // children, position means position on screen.
        return text(list.getChildAt(position), R.id.tvTitle) + " " + text(list.getChildAt(position), R.id.tvStatus);
    }

    private boolean named(String deviceId, String name) {
        // Calling equals on the expected name lets a cabinet that has no name yet give false
        // rather than fail.
        return name.equals(deviceDao.findName(context, deviceId).deviceName);
    }

    @Test
    public void listsStoredCabinetsAndShowsTheCloudsAnswersAfterAPull() {
        deviceDao.add("70010001");
        deviceDao.add("70010002");
        deviceDao.add("99999999");
        MainActivity activity = launchMain();
        RecyclerView list = activity.findViewById(R.id.rv_cabinets);
        // All three stored ids are listed at once, before any cloud answer.
        assertEquals(3, list.getAdapter().getItemCount());

        // An id the cloud doesn't know is removed.
        waitUntil(() -> deviceDao.find("99999999") == null && named("70010001", "书房")
                && "0".equals(deviceDao.findOnLineStatus("70010002").onlineStatus));
        pull(activity.findViewById(R.id.refreshLayout));
        // After the pull, two rows are left: the named cabinet is shown online and 客厅 is shown
        // offline.
        waitUntil(() -> list.getChildCount() == 2 && row(list, 0).equals("书房 在线"));
        assertEquals("客厅 离线", row(list, 1));
    }

    @Test
    public void aDatabaseWrittenUnderTheOldKeyIsStillRead() throws Exception {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("device.db"), null);
        // Builds device.db by hand with the app's own table SQL and one id encrypted under the
        // fixed key "password".
        db.execSQL(DeviceDB.DeviceList.SQL_CREATE_TABLE);
        db.execSQL("insert into t_device(deviceId) values(?)", new Object[]{AESCrypt.encrypt("password", "70010001")});
        // Setting the app's schema version keeps the app from treating the file as one to create
        // or upgrade.
        db.setVersion(DeviceDB.VERSION);
        db.close();
        // As the app left it before it kept a key of its own.
        context.getSharedPreferences("device_key", 0).edit().clear().commit();
        launchMain();
        // The id written under the old key must come back in the clear.
        assertEquals("70010001", new DeviceDao(context).getAllDevices().get(0).deviceId);
    }

    @Test
    public void handsTheStoredIdsToPushAsTags() {
        deviceDao.add("70010001");
        deviceDao.add("70010002");
        launchMain();
        // The push tags must be exactly the stored ids. Comparing sets ignores order.
        assertEquals(new HashSet<>(Arrays.asList("70010001", "70010002")),
                context.getSharedPreferences("jpush", 0).getStringSet("tags", null));
    }

    @Test
    public void deleteButtonRemovesTheCabinet() {
        deviceDao.add("70010001");
        deviceDao.add("70010002");
        RecyclerView list = launchMain().findViewById(R.id.rv_cabinets);
        // Deletes the first row through its own delete button.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // The adapter and the DAO must both lose the cabinet.
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(deviceDao.find("70010001"));
        assertEquals(1, deviceDao.getAllDevices().size());
    }

    @Test
    public void tappingARowOpensItsControlPanelAfterARowAboveWasDeleted() {
        deviceDao.add("70010001");
        deviceDao.add("70010002");
        MainActivity activity = launchMain();
        RecyclerView list = activity.findViewById(R.id.rv_cabinets);
        // Deleting the first row moves 70010002 up to position 0.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        idle(50);
        // Tapping what is now the top row must open 70010002, not the id that used to be at that
        // position.
        list.getChildAt(0).findViewById(R.id.content).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("70010002", started.getStringExtra("did"));
        // Opening the panel also caches the id and an online status of "0".
        assertEquals("70010002", CacheUtils.getString(context, CacheUtils.DEVICE_ID));
        assertEquals("0", CacheUtils.getString(context, CacheUtils.ONLINE_STATUS));
    }

    @Test
    public void instructionsOpenTheChinesePageForChineseAndTheEnglishPageOtherwise() {
        // Locale.setDefault is used here for the app's language choice.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        MainActivity main = launchMain();
        click(main.findViewById(R.id.ivLeftIcon));
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebViewActivity page = launch(WebViewActivity.class, intent);
        // The WebView is the first child of the activity's content frame.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://cn."));

        Locale.setDefault(Locale.US);
        // The instructions link on ReadyActivity follows the same rule, and is checked through the
        // "uri" extra of the intent it starts.
        ReadyActivity ready = launch(ReadyActivity.class, new Intent());
        click(ready.findViewById(R.id.tvInstructions));
        assertTrue(shadowOf(ready).getNextStartedActivity().getStringExtra("uri").startsWith("https://en."));
    }

    @Test
    public void offersANewerVersionOnly() throws Exception {
        launchMain();
        // With the seed as read, no dialog may appear even after 1.5 s.
        idle(1500);
        assertNull(ShadowDialog.getLatestDialog());

        JsonObject seed = JsonUtil.json2Bean(CabinetCloud.seed(), JsonObject.class);
        // Raises the version the cloud reports to 2, which must make the app offer an update
        // dialog.
        seed.addProperty("version", 2);
        startCloud(seed.toString());
        launchMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(context.getString(R.string.new_version),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void aFailedRequestMarksStatusTwo() {
        deviceDao.add("70010001");
        // With the cloud stopped, every request fails.
        cloud.stop();
        launchMain();
        // A failed request stores status "2", which is neither the online nor the offline value.
        waitUntil(() -> "2".equals(deviceDao.findOnLineStatus("70010001").onlineStatus));
    }

    @Test
    public void anErrorCodeLeavesTheListAsItWasAndEachCabinetIsAskedForAlone() throws Exception {
        deviceDao.add("70010001");
        deviceDao.add("70010002");
        // Copy-on-write because the server's handler thread appends while the test thread reads.
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            // Joins the query and the body, so an id is found whichever one carries it.
            String form = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes());
            if (form.contains("dids=")) {
                asked.add(form);
            }
            // Every request gets HTTP 200 with the error code P999 and no data.
            byte[] body = "{\"_code_\":\"P999\"}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        System.setProperty("cabinet.server", "http://127.0.0.1:" + failing.getAddress().getPort());
        MainActivity activity = launchMain();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        pull(refresh);
        // Waits until the refresh has stopped and eight requests with ids have arrived.
        waitUntil(() -> !refresh.isRefreshing() && asked.size() == 8);
        failing.stop(0);
        for (String form : asked) {
            // Splitting on "dids=" giving two parts means each request named exactly one id, so
            // the cabinets were never asked for together.
            assertEquals(form, 2, form.split("dids=").length);
        }
        // An error code changes nothing: both cabinets stay, with no name and no status.
        assertEquals(2, deviceDao.getAllDevices().size());
        assertNull(deviceDao.getAllDevices().get(0).deviceName);
        assertNull(deviceDao.getAllDevices().get(0).onlineStatus);
    }

    @Test
    public void aStatusAnsweredAfterTheNameRemovedTheCabinetDoesNotBringItBack() throws Exception {
        deviceDao.add("99999999");
        CountDownLatch removed = new CountDownLatch(1);
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer without an executor handles exchanges one at a time on its own thread. The
        // status handler waits for the name request to be answered, so a pool is needed or the two
        // would block each other.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            if (exchange.getRequestURI().getPath().endsWith("deviceonline")) {
                try {
                    // The status reply is held until the name reply has been written, then 300 ms
                    // more, so it arrives after the app has removed the cabinet.
                    removed.await();
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.sendResponseHeaders(500, -1);
            } else {
                // The cloud knows no name for the id.
                byte[] body = "{\"_code_\":\"0\",\"_data_\":{}}".getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                removed.countDown();
            }
            exchange.close();
        });
        slow.start();
        System.setProperty("cabinet.server", "http://127.0.0.1:" + slow.getAddress().getPort());
        launchMain();
        // Waits for a toast before checking, so the late status answer has been handled.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        slow.stop(0);
        // The failed status answer that came later must not put the removed cabinet back.
        assertNull(deviceDao.find("99999999"));
    }

    @Test
    public void pullingAnEmptyListStopsTheSpinner() {
        SwipeRefreshLayout refresh = launchMain().findViewById(R.id.refreshLayout);
        pull(refresh);
        // No waiting: with no stored cabinets the pull must stop the spinner at once.
        assertFalse(refresh.isRefreshing());
    }
}
