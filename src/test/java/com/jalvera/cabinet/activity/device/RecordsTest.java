/*
 * Robolectric tests for the door-opening, door-closing and alarm record screens that a cabinet's
 * control panel opens. Each test goes through records(), which opens the panel for cabinet
 * 70010001, clicks one record button, follows the screen that click started and waits for its
 * first rows. rows() then reads what the list shows as "text date" strings. Tests that need other
 * data edit the seed JSON and restart the cloud with it, then pull to refresh or drag the list to
 * make the screen fetch again.
 */
package com.jalvera.cabinet.activity.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvera.cabinet.CloudTest;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.utils.JsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import cloud.CabinetCloud;

public class RecordsTest extends CloudTest {

    @Before
    public void utc() {
        // Runs before each test, so the record times are formatted in UTC and match the fixed
        // strings. For example, 1765000000000 ms is 2025-12-06 05:46:40 in UTC; another default
        // zone would shift every expected date.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Opens a record screen from the control panel and returns it once its first page is shown.
     */
    private <T extends Activity> T records(int button, Class<T> type) {
        // The second argument is passed to launchControl unchanged.
        ControlActivity control = launchControl("70010001", "1");
        click(control.findViewById(button));
        T screen = follow(control, type);
        // Returns only once at least one row has been drawn, so every caller reads a filled first
        // page rather than the empty list shown before the answer arrives.
        waitUntil(() -> !rows(screen).isEmpty());
        return screen;
    }

    /**
     * Only children currently attached to the RecyclerView are read, so rows scrolled out of view
     * are not in the result.
     */
    private static List<String> rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a tvText view are skipped, such as the extra item that the
            // item-count checks below count as "+ 1".
            if (list.getChildAt(i).findViewById(R.id.tvText) != null) {
                // Joins each row's label and date with one space, for example "开门 2025-12-06
                // 05:46:40".
                rows.add(text(list.getChildAt(i), R.id.tvText) + " " + text(list.getChildAt(i), R.id.tvDate));
            }
        }
        return rows;
    }

    /**
     * Searches the view tree depth-first and stops at the first TextView whose whole text equals
     * the given text. Any other view that is not a ViewGroup gives false.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().equals(text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void openRecordsListTheDoorOpenings() {
        assertEquals(Arrays.asList("开门 2025-12-06 05:46:40"), rows(records(R.id.tvOpenRecord, OpenRecordActivity.class)));
    }

    @Test
    public void closeRecordsListTheDoorClosings() {
        assertEquals(Arrays.asList("关门 2025-12-06 05:47:25"), rows(records(R.id.tvCloseRecord, CloseRecordActivity.class)));
    }

    @Test
    public void alarmRecordsNameEachType() {
        // Alarms are listed newest first: the shaking alarm at 07:46:40 comes before the moving
        // alarm at 06:46:40.
        assertEquals(Arrays.asList("柜体被晃动 2025-12-06 07:46:40", "柜体被移动 2025-12-06 06:46:40"),
                rows(records(R.id.tvWarnRecord, AlarmRecordActivity.class)));
    }

    @Test
    public void aPullShowsTheRecordsThatCameSince() throws Exception {
        // The screen is opened against the original seed, so the alarm added below only appears
        // after the pull.
        AlarmRecordActivity screen = records(R.id.tvWarnRecord, AlarmRecordActivity.class);
        JsonObject seed = JsonUtil.json2Bean(CabinetCloud.seed(), JsonObject.class);
        JsonObject alarm = new JsonObject();
        alarm.addProperty("type", 0);
        // 1765010800000 ms is 31600 s after 2025-12-06 00:00 UTC, which is 08:46:40. That is newer
        // than both seeded alarms, so it must come first.
        alarm.addProperty("times", 1765010800000L);
        // Alarm type 0 is expected to show as "密码错误" in the list below.
        seed.getAsJsonArray("cabinets").get(0).getAsJsonObject().getAsJsonArray("alarms").add(alarm);
        startCloud(seed.toString());
        pull(screen.findViewById(R.id.refreshLayout));
        // Waits for the third row, because the refresh answers asynchronously.
        waitUntil(() -> rows(screen).size() == 3);
        assertEquals(Arrays.asList("密码错误 2025-12-06 08:46:40", "柜体被晃动 2025-12-06 07:46:40", "柜体被移动 2025-12-06 06:46:40"),
                rows(screen));
    }

    @Test
    public void aFullPageLoadsMoreAndAShortPageStops() throws Exception {
        JsonObject seed = JsonUtil.json2Bean(CabinetCloud.seed(), JsonObject.class);
        JsonArray doors = new JsonArray();
        // Creates 31 openings of type 2, one minute apart, from 05:46:40 to 06:16:40 UTC. One more
        // than the 30 rows the first page holds.
        for (int i = 0; i < 31; i++) {
            JsonObject record = new JsonObject();
            record.addProperty("type", 2);
            record.addProperty("times", 1765000000000L + i * 60000L);
            doors.add(record);
        }
        // Replaces the first cabinet's door records, so only these 31 exist.
        seed.getAsJsonArray("cabinets").get(0).getAsJsonObject().add("doors", doors);
        startCloud(seed.toString());

        OpenRecordActivity screen = records(R.id.tvOpenRecord, OpenRecordActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // 30 rows from the first page plus one extra adapter item.
        assertEquals(30 + 1, list.getAdapter().getItemCount());
        // A failed page is told, and the next load asks for it again.
        cloud.stop();
        // Drags the list from 400 to 20 until a toast appears, at most five times. Each drag is
        // followed by 300 ms of idling so the failed load can finish.
        for (int i = 0; i < 5 && ShadowToast.shownToastCount() == 0; i++) {
            drag(list, 400, 20);
            idle(300);
        }
        // Exactly one toast, so the failure was reported once and not once per drag.
        assertEquals(1, ShadowToast.shownToastCount());
        startCloud(seed.toString());
        drag(list, 20, 200);
        // Reads the library's "no more" footer text before loading, for the check at the end.
        String noMore = context.getString(com.yanzhenjie.recyclerview.R.string.support_recycler_more_not);
        for (int i = 0; i < 5; i++) {
            drag(list, 400, 20);
            idle(300);
        }
        // The retried second page added the one remaining record, so 31 rows plus the extra item.
        assertEquals(31 + 1, list.getAdapter().getItemCount());
        // The last row is the oldest record, i = 0 at 05:46:40, which shows the list is ordered
        // newest first.
        assertEquals("开门 2025-12-06 05:46:40", rows(screen).get(rows(screen).size() - 1));
        // A short page: no further page is asked for, which would show the empty-data footer.
        assertTrue(shows(list, noMore));

        // The list is scrolled back to the top before pulling.
        list.scrollToPosition(0);
        idle(50);
        pull(screen.findViewById(R.id.refreshLayout));
        // A refresh reloads just the first page, so the count falls back from 32 to 31.
        waitUntil(() -> list.getAdapter().getItemCount() == 30 + 1);
    }
}
