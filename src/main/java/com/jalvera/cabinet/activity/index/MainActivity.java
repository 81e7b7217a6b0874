/*
 * Shows the saved cabinets in a list, refreshes each one's online status and name from the server,
 * and keeps push-notification tags in step with the stored device ids. onCreate injects the views,
 * builds the list and starts an update check. onStart and pull-to-refresh both reload mCabinets
 * from DeviceDao and then post one status request and one name request per device. Server replies
 * are written to DeviceDao, not to mCabinets, so the list shows them only on its next reload.
 * Swipe-deleting removes a device from storage and from the list together.
 */
package com.jalvera.cabinet.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.activity.WebViewActivity;
import com.jalvera.cabinet.bean.Device;
import com.jalvera.cabinet.bean.DeviceonlineBean;
import com.jalvera.cabinet.bean.FindNameBean;
import com.jalvera.cabinet.db.DeviceDao;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.network.Version;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.Utils;
import com.jalvera.cabinet.widget.RecyclerAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {
    private static final String TAG = MainActivity.class.getSimpleName();


    @ViewInject(R.id.ivLeftIcon)
    private ImageView ivLeftIcon;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.rv_cabinets)
    private RecyclerView rv_cabinets;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    /**
     * Created in onCreate before initView; onStart and the refresh listener read from it, so it
     * must exist before either runs.
     */
    private DeviceDao deviceDao;
    /**
     * Shared with RecyclerAdapter by reference: it is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list object.
     */
    private List<Device> mCabinets = new ArrayList<>();

    @Event(R.id.ivLeftIcon)
    private void onQuestionClick(View view) {
        Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
        String language = Locale.getDefault().getLanguage();
        Log.d(TAG, "Default Language: " + language);
        String uri;
        // A locale whose language is "zh" gets the cn page; any other, for example "en" or "fr",
        // gets the en page.
        if (language.equals("zh")) {
            uri = "https://cn.maker.example/api/app/instructions/product/hs70x";
        } else {
            uri = "https://en.maker.example/api/app/instructions/product/hs70x";
        }
        intent.putExtra("uri", uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields and wires the @Event methods; it must run before initView,
        // which uses those views.
        x.view().inject(this);

        deviceDao = new DeviceDao(getApplicationContext());
        initView();
        chkUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and again each time the activity returns to the foreground, for
        // example after ReadyActivity, so devices stored elsewhere appear; getAdapter() is
        // non-null because initView set it in onCreate.
        mCabinets.clear();
        mCabinets.addAll(deviceDao.getAllDevices());
        rv_cabinets.getAdapter().notifyDataSetChanged();
        // Each call posts one request per device, so two stored devices mean four requests in all;
        // with no devices nothing is posted.
        requestForDeviceStatus(mCabinets);
        requestForDeviceName(mCabinets);
        // Built from mCabinets as just reloaded, so the tags match storage as of this start.
        setJpushTags();
    }

    private void initView() {
        tvTitle.setText(R.string.app_name);
        ivLeftIcon.setImageResource(R.drawable.ic_question);
        rv_cabinets.setLayoutManager(new LinearLayoutManager(this));
        rv_cabinets.setItemAnimator(new DefaultItemAnimator());
        rv_cabinets.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        final RecyclerAdapter adapter = new RecyclerAdapter(mCabinets, this);
        adapter.setOnDelListener(new RecyclerAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos) {
                // Positions outside the current list are ignored and the call does nothing.
                if (pos >= 0 && pos < mCabinets.size()) {
                    // The id is read before the item is removed, because remove shifts the later
                    // items down one place.
                    deviceDao.delete(mCabinets.get(pos).deviceId);
                    mCabinets.remove(pos);
                    adapter.notifyItemRemoved(pos);
                }
            }

            @Override
            public void onTop(int pos) {

            }
        });
        rv_cabinets.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mCabinets.clear();
                mCabinets.addAll(deviceDao.getAllDevices());
                adapter.notifyDataSetChanged();
                // With no devices no status request would run onFinished, so the refresh indicator
                // is finished here directly.
                if (mCabinets.size() == 0) {
                    refreshLayout.finishRefresh();
                } else {
                    requestForDeviceStatus(mCabinets);
                    requestForDeviceName(mCabinets);
                }
            }
        });
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Posts to the deviceonline endpoint once per device with a single id in dids; each callback
     * captures its own id, so replies arriving in any order update the matching row.
     */
    private void requestForDeviceStatus(List<Device> deviceList) {
        String url = "https://cabinet.maker.example/deviceonline";
        for (Device device : deviceList) {
            BaseRequestParams params = new BaseRequestParams(getApplicationContext(), url);
            final String id = device.deviceId;
            params.addParameter("dids", id);
            x.http().post(params, new BaseRequestCallback() {
                @Override
                public void onResultSuccess(String result) {
                    DeviceonlineBean deviceonlineBean = JsonUtil.json2Bean(result, DeviceonlineBean.class);
                    // Only a _code_ of "0" is handled; any other code leaves storage unchanged. If
                    // the data map lacks this id, status is null and null is passed to
                    // updateStatus.
                    if (deviceonlineBean.get_code_().equals("0")) {
                        Map<String, String> data = deviceonlineBean.get_data_();
                        String status = data.get(id);
                        updateStatus(id, status);
                    }
                }

                @Override
                public void onResultError(String error) {
                    Utils.showToast(getApplicationContext(), error);
                    // A failed request shows the error text and records "2" as this device's
                    // status.
                    updateStatus(id, "2");
                }

                @Override
                public void onFinished() {
                    // Runs once per device request, so finishRefresh is called as many times as
                    // there are devices.
                    refreshLayout.finishRefresh();
                }
            });
        }
    }

    /**
     * Updates the stored device's status by id. A device removed while the request ran stays
     * removed: the update matches no row.
     */
    private void updateStatus(String id, String status) {
        deviceDao.updateOnLineStatus(id, status);
    }

    /**
     * Same per-device pattern as requestForDeviceStatus but with a plain CommonCallback whose
     * error, cancel and finish handlers are empty, so this request never ends the refresh
     * indicator.
     */
    private void requestForDeviceName(List<Device> deviceList) {
        String url = "https://cabinet.maker.example/findrename";
        for (Device device : deviceList) {
            BaseRequestParams params = new BaseRequestParams(getApplicationContext(), url);
            final String id = device.deviceId;
            params.addParameter("dids", id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    FindNameBean findNameBean = JsonUtil.json2Bean(result, FindNameBean.class);
                    if (findNameBean.get_code_().equals("0")) {
                        Map<String, String> map = findNameBean.get_data_();
                        String name = map.get(id);
                        // A code "0" reply with no name for this id deletes the stored device;
                        // mCabinets still holds it until the next reload from DeviceDao.
                        if (name == null) {
                            deviceDao.delete(id);
                        } else {
                            insertDB(id, name);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    @Event(R.id.ivRightIcon)
    private void onAddClick(View view) {
        startActivity(new Intent(this, ReadyActivity.class));
    }



    /**
     * A LinkedHashSet drops repeated ids and keeps list order, so ids A, B, A become the tags [A,
     * B]; an empty list sends an empty set.
     */
    private void setJpushTags() {
        Set<String> sets = new LinkedHashSet<>();
        for (int n = 0; n < mCabinets.size(); n++) {
            sets.add(mCabinets.get(n).deviceId);
        }
        Log.d(TAG, "setTags:" + sets.toString());
        JPushInterface.setTags(getApplicationContext(), 10086, sets);
    }

    /**
     * Upsert by id: find returning null leads to add, otherwise the stored name is overwritten.
     */
    private void insertDB(String id, String name) {
        Device device = deviceDao.find(id);
        if (device == null) {
            deviceDao.add(id, name);
        } else {
            deviceDao.update(id, name);
        }
    }

    private void chkUpdate() {
        // Version.check runs on a one-off background thread instead of the main thread.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.submit(new Runnable() {
            @Override
            public void run() {
                Version version = new Version(MainActivity.this);
                version.check();
            }
        });
        // Its thread ends once the check has run.
        exec.shutdown();
    }

}
