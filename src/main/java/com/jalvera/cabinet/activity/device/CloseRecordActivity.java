/*
 * Shows a device's door records as a paged list with pull-to-refresh and load-more, posting to
 * DOORRECODE with type "3" beside the device id and the page. onCreate injects the views, reads
 * the id, wires the list and loads page 1. The callback appends each page's rows to mData, which
 * backs the adapter. The page counter is shared by refresh, load-more and the callback, which
 * rolls it back when a request fails.
 */
package com.jalvera.cabinet.activity.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.jalvera.cabinet.Constants;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.bean.OpenDoorRecordBean;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.CacheUtils;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.Utils;
import com.jalvera.cabinet.viewholder.CloseRecordVH;
import com.jalvera.cabinet.widget.radapter.RAdapter;
import com.jalvera.cabinet.widget.radapter.RAdapterDelegate;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_close_log)
public class CloseRecordActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewInject(R.id.refreshLayout)
    private SwipeRefreshLayout mRefreshLayout;

    @ViewInject(R.id.recyclerView)
    private SwipeRecyclerView mRecyclerView;

    private String deviceId;

    /**
     * Rows live in this list, which the adapter reads directly, so code that changes it must then
     * notify the adapter.
     */
    private ArrayList<OpenDoorRecordBean.DataBean.RowsBean> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the annotated fields, so it must run before anything touches the toolbar, the
        // refresh layout or the list.
        x.view().inject(this);
        // The device id comes from the cache, not from the intent.
        deviceId = CacheUtils.getString(this, CacheUtils.DEVICE_ID);

        initToolBar();
        initView();
        request();
    }

    private void initToolBar() {
        mToolbar.setTitle(R.string.close_door_log);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(ContextCompat.getColor(this, R.color.rgbDDD)));
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRecyclerView.useDefaultLoadMore();
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);

        // One holder type, CloseRecordVH, for every position.
        RAdapterDelegate<OpenDoorRecordBean.DataBean.RowsBean> delegate = position -> CloseRecordVH.class;
        RAdapter<OpenDoorRecordBean.DataBean.RowsBean> adapter = new RAdapter<>(mData, delegate);
        mRecyclerView.setAdapter(adapter);
    }

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = () -> {
        page = 1;
        // Clearing and notifying before the request keeps a refresh from appending page 1 after
        // stale rows.
        mData.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        request();
    };

    private int page = 1;
    private void request() {
        BaseRequestParams params = new BaseRequestParams(this, Constants.DOORRECODE);
        params.addBodyParameter("did", deviceId);
        // type goes in through addParameter, not addBodyParameter like did and page; its value is
        // fixed for this screen.
        params.addParameter("type", "3");
        params.addBodyParameter("page", String.valueOf(page));
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                OpenDoorRecordBean record = JsonUtil.json2Bean(result, OpenDoorRecordBean.class);
                // Only code "0" brings rows. Any other code fails like a request error.
                if(record.get_code_().equals("0")) {
                    List<OpenDoorRecordBean.DataBean.RowsBean> rows = record.get_data_().getRows();
                    if(rows.size() == 0) {
                        // With no rows the list is flagged empty with no more pages and load-more
                        // stops, but page is not rolled back.
                        mRecyclerView.loadMoreFinish(true, false);
                        return;
                    }else {
                        mData.addAll(rows);
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                        // Load-more stays on only after a full page: 30 or more rows means there
                        // may be another, fewer means this was the last.
                        mRecyclerView.loadMoreFinish(false, rows.size() >= 30);
                    }
                }else {
                    onResultError(record.get_code_());
                }
            }

            @Override
            public void onResultError(String error) {
                // The failed page is asked for again by the next load.
                page--;
                // A failed load keeps load-more enabled for a retry; for example, page 4 fails,
                // page falls back to 3, and the next scroll asks for 4 again.
                mRecyclerView.loadMoreFinish(false, true);
                Utils.showToast(getApplicationContext(), error);
            }

            @Override
            public void onFinished() {
                // Ends the refresh spinner once the request finishes.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    private SwipeRecyclerView.LoadMoreListener mLoadMoreListener = () -> {
        // Raised before the request, so request() always sends the page it is about to load.
        page++;
        request();
    };
}
