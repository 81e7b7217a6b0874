/*
 * Lists devices in item_rv_cabinet rows, each with a name, a status label, a tappable content area
 * and a delete button. Tapping a row posts the device id to an online-status endpoint while a
 * progress dialog shows. On response code "0" the adapter caches the id and the returned status
 * through CacheUtils and opens ControlActivity with the id. The delete button only reports the
 * row's position to the listener given to setOnDelListener, and removal is left to that listener.
 * The list is held by reference, so changes to it show once the adapter is notified.
 */
package com.jalvera.cabinet.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.device.ControlActivity;
import com.jalvera.cabinet.bean.Device;
import com.jalvera.cabinet.bean.DeviceonlineBean;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.CacheUtils;
import com.jalvera.cabinet.utils.JsonUtil;

import java.util.List;
import java.util.Map;

import org.xutils.x;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.VH> {
    private static final String TAG = RecyclerAdapter.class.getName();
    private List<Device> mDatas;
    private Context mContext;
    private onSwipeListener mOnSwipeListener;

    /**
     * One field serves all rows. Each tap replaces it, and whichever request finishes cancels the
     * dialog the field holds at that moment.
     */
    private SweetAlertDialog mAlert;

    /**
     * Looks up the row's child views once per inflated row, so binding doesn't repeat
     * findViewById.
     */
    static class VH extends RecyclerView.ViewHolder {

        TextView title;
        TextView status;
        ConstraintLayout content;
        Button delete;

        VH(View v) {
            super(v);
            title = v.findViewById(R.id.tvTitle);
            status = v.findViewById(R.id.tvStatus);
            content = v.findViewById(R.id.content);
            delete = v.findViewById(R.id.delete);
        }
    }

    public RecyclerAdapter(List<Device> data, Context context) {
        this.mDatas = data;
        this.mContext = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.title.setText(mDatas.get(position).getDeviceName());
        String status = mDatas.get(position).getOnlineStatus();

        if (status != null) {
            // Only "1" reads as online. A null status shows no text, as a new row does, unlike
            // DevicesVH, which shows offline.
            holder.status.setText(status.equals("1") ? "在线" : "离线");
        } else {
            holder.status.setText("");
        }

        // Listeners are set again on every bind, because a recycled holder still carries the
        // previous row's listeners.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseRequestParams params = new BaseRequestParams(mContext.getApplicationContext(), "https://api.cabinet.example/deviceonline");

                // Reads the holder's current position, as the delete button does, since rows
                // removed above this one shift it.
                final String deviceId = mDatas.get(holder.getAdapterPosition()).getDeviceId();
                params.addParameter("dids", deviceId);

                mAlert = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE) //加载提示界面
                        .setTitleText(mContext.getString(R.string.loading));
                mAlert.show();

                // The post runs asynchronously and its callbacks run later. deviceId is captured
                // as final, so they use the tapped device even if the list changes meanwhile.
                // Closing the dialog is left to onFinished.
                x.http().post(params, new BaseRequestCallback() {
                    @Override
                    public void onResultSuccess(String result) {
                        DeviceonlineBean deviceonlineBean = JsonUtil.json2Bean(result, DeviceonlineBean.class);
                        // Only code "0" opens the control screen. Other codes, and errors handled
                        // by the empty onResultError, leave the user on the list with no message.
                        if (deviceonlineBean.get_code_().equals("0")) {
                            Map<String, String> data_ = deviceonlineBean.get_data_();
                            // The response maps device ids to their statuses. The tapped id's
                            // entry, or null if it is absent, is what gets cached.
                            String onlineStatus = data_.get(deviceId);
                            // These are written under DEVICE_ID and ONLINE_STATUS before the
                            // activity starts, replacing the previous device's values.
                            CacheUtils.putString(mContext.getApplicationContext(), CacheUtils.DEVICE_ID, deviceId);
                            CacheUtils.putString(mContext.getApplicationContext(), CacheUtils.ONLINE_STATUS, onlineStatus);

                            //跳转操作控制界面
                            Intent intent = new Intent(mContext, ControlActivity.class);
                            intent.putExtra("did", deviceId);
                            mContext.startActivity(intent);
                        }
                    }

                    @Override
                    public void onResultError(String error) {
                    }

                    @Override
                    public void onFinished() {
                        if (mAlert != null && mAlert.isShowing()) {
                            mAlert.cancel();
                        }
                    }
                });
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while a row is
                    // being removed or before a layout pass. The listener receives that value
                    // unchanged.
                    mOnSwipeListener.onDel(holder.getAdapterPosition());
                }
            }
        });

    }

    public void setOnDelListener(onSwipeListener onDelListener) {
        this.mOnSwipeListener = onDelListener;
    }

    @Override
    public int getItemCount() {
        return this.mDatas.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //绑定布局
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_cabinet, parent, false);
        return new VH(v);
    }

    /**
     * This adapter only calls onDel. It never calls onTop.
     */
    public interface onSwipeListener {
        void onDel(int pos);

        void onTop(int pos);
    }
}
