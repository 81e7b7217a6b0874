/*
 * Gathers the device actions the index screens use: server lookups of a device's online status and
 * name, DeviceDao upserts and deletes, an app update check, and navigation to the control and
 * instruction pages. Each lookup posts a single device id, writes the reply into DeviceDao, and
 * then informs an optional listener through onSuccess or onError and, last, onFinished. goControl
 * instead caches the status through CacheUtils and opens ControlActivity. The listeners are plain
 * fields, so one listener of each kind is kept at a time.
 */
package com.jalvera.cabinet.activity.index.controller;

import android.content.Context;
import android.content.Intent;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.WebViewActivity;
import com.jalvera.cabinet.activity.device.ControlActivity;
import com.jalvera.cabinet.bean.Device;
import com.jalvera.cabinet.bean.DeviceonlineBean;
import com.jalvera.cabinet.bean.FindNameBean;
import com.jalvera.cabinet.db.DeviceDao;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.network.Version;
import com.jalvera.cabinet.utils.CacheUtils;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.Utils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.common.Callback;
import org.xutils.x;

public class Index {

    private OnGetDeviceStatus mOnGetDeviceStatus;

    private OnGetDeviceName mOnGetDeviceName;

    public interface OnGetDeviceStatus {
        void onSuccess(String status);

        void onError();

        void onFinished();
    }

    public interface OnGetDeviceName {
        void onSuccess(String name);

        void onError();

        void onFinished();
    }

    /**
     * Used for requests, toasts, dialogs and startActivity; starting activities without
     * FLAG_ACTIVITY_NEW_TASK and showing dialogs need an Activity context.
     */
    private Context mContext;
    private DeviceDao mDeviceDao;

    public Index(Context context) {
        mContext = context;
        mDeviceDao = new DeviceDao(mContext);
    }

    public void getDeviceStatus(final String deviceId) {
        String url = "https://cabinet.maker.example/deviceonline";
        BaseRequestParams params = new BaseRequestParams(mContext, url);
        params.addParameter("dids", deviceId);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                DeviceonlineBean deviceonlineBean = JsonUtil.json2Bean(result, DeviceonlineBean.class);
                // On any code other than "0" nothing is stored and the listener gets only
                // onFinished. A data map without this id gives a null status, which is both stored
                // and passed on.
                if (deviceonlineBean.get_code_().equals("0")) {
                    Map<String, String> data = deviceonlineBean.get_data_();
                    String status = data.get(deviceId);
                    updateStatus(deviceId, status);
                    if (mOnGetDeviceStatus != null) {
                        mOnGetDeviceStatus.onSuccess(status);
                    }
                }
            }

            @Override
            public void onResultError(String error) {
                Utils.showToast(mContext, error);
                // On failure the status is recorded as "2" before the listener hears onError.
                updateStatus(deviceId, "2");
                if (mOnGetDeviceStatus != null) {
                    mOnGetDeviceStatus.onError();
                }
            }

            @Override
            public void onFinished() {
                if (mOnGetDeviceStatus != null) {
                    mOnGetDeviceStatus.onFinished();
                }
            }
        });
    }

    public void getDeviceName(final String deviceId) {
        String url = "https://cabinet.maker.example/findrename";
        BaseRequestParams params = new BaseRequestParams(mContext, url);
        params.addParameter("dids", deviceId);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                FindNameBean findNameBean = JsonUtil.json2Bean(result, FindNameBean.class);
                if (findNameBean.get_code_().equals("0")) {
                    Map<String, String> map = findNameBean.get_data_();
                    String name = map.get(deviceId);
                    // A missing name deletes the stored device and skips onSuccess, so the
                    // listener sees only onFinished.
                    if (name == null) {
                        mDeviceDao.delete(deviceId);
                    } else {
                        insertDB(deviceId, name);
                        if (mOnGetDeviceName != null) {
                            mOnGetDeviceName.onSuccess(name);
                        }
                    }
                }
            }

            @Override
            public void onResultError(String error) {
                if (mOnGetDeviceName != null) {
                    mOnGetDeviceName.onError();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (mOnGetDeviceName != null) {
                    mOnGetDeviceName.onFinished();
                }
            }
        });
    }

    /**
     * Unlike MainActivity's version, this inserts a row when none exists: find returning null
     * leads to addStatus, otherwise the existing row's status is updated.
     */
    public void updateStatus(String id, String status) {
        Device device = mDeviceDao.find(id);
        if (device == null) {
            mDeviceDao.addStatus(id, status);
        } else {
            mDeviceDao.updateOnLineStatus(id, status);
        }
    }

    /**
     * Same upsert for the name: add when find returns null, update otherwise.
     */
    public void insertDB(String id, String name) {
        Device device = mDeviceDao.find(id);
        if (device == null) {
            mDeviceDao.add(id, name);
        } else {
            mDeviceDao.update(id, name);
        }
    }

    public List<Device> getAllDevices() {
        return mDeviceDao.getAllDevices();
    }

    public void delDevice(String deviceId) {
        mDeviceDao.delete(deviceId);
    }

    public void chkUpdate() {
        ExecutorService exec = Executors.newSingleThreadExecutor();
        // Runs Version.check off the calling thread on a one-off executor.
        exec.submit(() -> {
            Version version = new Version(mContext);
            version.check();
        });
        // Its thread ends once the check has run.
        exec.shutdown();
    }

    public void goControl(final String deviceId) {
        String url = "https://cabinet.maker.example/deviceonline";
        BaseRequestParams params = new BaseRequestParams(mContext, url);
        params.addParameter("dids", deviceId);
        // The progress dialog is shown before the request is posted and cancelled in onFinished,
        // so it closes after success and after error alike.
        SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(mContext.getString(R.string.loading));
        dialog.show();
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                DeviceonlineBean deviceonlineBean = JsonUtil.json2Bean(result, DeviceonlineBean.class);
                if (deviceonlineBean.get_code_().equals("0")) {
                    Map<String, String> data = deviceonlineBean.get_data_();
                    String s = data.get(deviceId);
                    // The id and status are cached through CacheUtils and the id is also sent as
                    // the "did" extra. A code other than "0" just closes the dialog without
                    // opening anything.
                    CacheUtils.putString(mContext, CacheUtils.DEVICE_ID, deviceId);
                    CacheUtils.putString(mContext, CacheUtils.ONLINE_STATUS, s);
                    Intent intent = new Intent(mContext, ControlActivity.class);
                    intent.putExtra("did", deviceId);
                    mContext.startActivity(intent);
                }
            }

            @Override
            public void onResultError(String error) {
                // Shows the error text in a separate dialog; the progress dialog is still closed
                // by onFinished.
                SweetAlertDialog dialog = new SweetAlertDialog(mContext, SweetAlertDialog.ERROR_TYPE);
                dialog.setTitleText(error)
                        .setCancelText(mContext.getString(R.string.cancel))
                        .show();
            }

            @Override
            public void onFinished() {
                dialog.cancel();
            }
        });
    }


    public void goInstruct() {
        String uri;
        String language = Locale.getDefault().getLanguage();
        // Same choice as MainActivity's question icon: language "zh" selects the cn page, any
        // other the en page.
        if (language.equals("zh")) {
            uri = "https://cn.maker.example/api/app/instructions/product/hs70x";
        } else {
            uri = "https://en.maker.example/api/app/instructions/product/hs70x";
        }
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("uri", uri);
        mContext.startActivity(intent);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnGetDeviceStatus(OnGetDeviceStatus onGetDeviceStatus) {
        mOnGetDeviceStatus = onGetDeviceStatus;
    }

    public void setOnGetDeviceName(OnGetDeviceName onGetDeviceName) {
        mOnGetDeviceName = onGetDeviceName;
    }
}
