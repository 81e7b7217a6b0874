/*
 * Shows a paged list of a device's door-opening records in a swipe-to-refresh RecyclerView.
 * request posts the cached device id, type 2 and the current page. On success it appends the rows
 * to mData, which the RAdapter shows with OpenRecordVH. Pull-to-refresh resets page to 1 and
 * clears the list before requesting, while load-more moves to the next page. The field page is the
 * cursor these listeners and the request callback share.
 */
package com.jalvera.cabinet.activity.device;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.bean.OpenDoorRecordBean;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.CacheUtils;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.Utils;
import com.jalvera.cabinet.viewholder.OpenRecordVH;
import com.jalvera.cabinet.widget.radapter.RAdapter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//开门记录
@ContentView(R.layout.activity_open_log)
public class OpenRecordActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewInject(R.id.refreshLayout)
    private SwipeRefreshLayout mRefreshLayout;

    @ViewInject(R.id.recyclerView)
    private SwipeRecyclerView mRecyclerView;

    private String deviceId;

    /**
     * The list given to the adapter in initView. It is changed in place and then
     * notifyDataSetChanged is called, so the adapter keeps the same instance.
     */
    private ArrayList<OpenDoorRecordBean.DataBean.RowsBean> mData = new ArrayList<>();

    //第一页从1开始
    private int page = 1;

    /**
     * Clears and notifies before the request, so the old rows leave the screen at once and the new
     * page 1 rows are not appended after them.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = () -> {
        page = 1;
        mData.clear();
        mRecyclerView.getAdapter().notifyDataSetChanged();
        request();
    };
    /**
     * Moves the page forward before the request; the error path steps it back.
     */
    private SwipeRecyclerView.LoadMoreListener mLoadMoreListener = () -> {
        page++;
        request();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        deviceId = CacheUtils.getString(this, CacheUtils.DEVICE_ID);
        initToolBar();
        initView();
        request();
    }

    private void initToolBar() {
        mToolbar.setTitle(R.string.open_door_log);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(ContextCompat.getColor(this, R.color.rgbDDD));
        mRecyclerView.addItemDecoration(itemDecoration);
        mRefreshLayout.setOnRefreshListener(mRefreshListener);
        mRecyclerView.useDefaultLoadMore();
        mRecyclerView.setLoadMoreListener(mLoadMoreListener);
        // The view-holder factory ignores position, so every row uses OpenRecordVH.
        RAdapter<OpenDoorRecordBean.DataBean.RowsBean> adapter = new RAdapter<>(mData, position ->OpenRecordVH.class);
        mRecyclerView.setAdapter(adapter);
    }


    private void request() {
        BaseRequestParams params = new BaseRequestParams(this, "https://app.example/doorrecode");
        params.addBodyParameter("did", deviceId);
        params.addParameter("type", "2");
        params.addBodyParameter("page", String.valueOf(page));
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                OpenDoorRecordBean bean = JsonUtil.json2Bean(result, OpenDoorRecordBean.class);
                String code = bean.get_code_();
                if (code.equals("0")){
                    List<OpenDoorRecordBean.DataBean.RowsBean> rows = bean.get_data_().getRows();
                    // An empty page ends paging: loadMoreFinish gets true, false and nothing is
                    // added to the list.
                    boolean isEnd = rows.size() == 0;
                    if (isEnd) {
                        mRecyclerView.loadMoreFinish(true, false);
                        return;
                    }
                    mData.addAll(rows);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    // A page of 30 or more rows is taken to mean more may follow. For example, 30
                    // rows leaves load-more on and 12 rows turns it off.
                    mRecyclerView.loadMoreFinish(false, rows.size() >= 30);
                }else {
                    // A non-zero code goes through the error path, which shows the code itself as
                    // the toast text.
                    onResultError(code);
                }
            }

            @Override
            public void onResultError(String error) {
                // The failed page is asked for again by the next load.
                page--;
                mRecyclerView.loadMoreFinish(false, true);
                Utils.showToast(getApplicationContext(), error);
            }

            @Override
            public void onFinished() {
                // Stops the pull-to-refresh spinner once the request completes.
                mRefreshLayout.setRefreshing(false);
            }
        });
    }
}
