package com.jalvera.cabinet.activity.index;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.jalvera.cabinet.CloudTest;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.db.DeviceDao;

import org.junit.Test;

public class MainActivityTest extends CloudTest {

    private String row(RecyclerView list, int position) {
        return text(list.getChildAt(position), R.id.tvTitle) + " " + text(list.getChildAt(position), R.id.tvStatus);
    }

    @Test
    public void listsStoredCabinetsAndShowsTheCloudsAnswersAfterAPull() {
        DeviceDao deviceDao = new DeviceDao(context);
        deviceDao.add("70010001");
        deviceDao.add("70010002");
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = launch(MainActivity.class, launch);
        RecyclerView list = activity.findViewById(R.id.rv_cabinets);
        assertEquals(2, list.getAdapter().getItemCount());

        waitUntil(() -> "0".equals(deviceDao.findOnLineStatus("70010002").onlineStatus)
                && "书房".equals(deviceDao.findName(context, "70010001").deviceName));
        pull(activity.findViewById(R.id.refreshLayout));
        waitUntil(() -> list.getChildCount() == 2 && row(list, 0).equals("书房 在线"));
        assertEquals("客厅 离线", row(list, 1));
    }
}
