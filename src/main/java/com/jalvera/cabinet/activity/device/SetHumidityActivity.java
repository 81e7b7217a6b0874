/*
 * Lets the user choose a target humidity on a seek bar, sends it to the device and polls for
 * confirmation. Seek bar progress p stands for humidity p + 25 and is shown live on the circle
 * chart, but humidity only changes when the bar is released. Confirm posts the device id and
 * humidity. On code 0 the reply's data becomes tm and requestSetHumidityBack runs after 2 seconds.
 * It posts again while the feedback data is null, and stops on 600, any other value, an error or
 * more than 10 retries. A shared progress dialog and a single-thread executor carry state across
 * these calls.
 */
package com.jalvera.cabinet.activity.device;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalvera.cabinet.Constants;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.bean.CtrlHumidityBean;
import com.jalvera.cabinet.bean.CtrlhumidityfeedbackBean;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.ErrorUtils;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.SweetUtil;
import com.jalvera.cabinet.utils.Utils;
import com.jalvera.cabinet.widget.CircleChart02View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//设置湿度
@ContentView(R.layout.activity_humidity)
public class SetHumidityActivity extends BaseActivity {

    static final String TAG = SetHumidityActivity.class.getSimpleName();

    @ViewInject(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewInject(R.id.circle_view)
    private CircleChart02View chart;

    @ViewInject(R.id.seekBar1)
    private SeekBar seekBar;

    private String deviceId;

    /**
     * Humidity from the previous screen, 45 when the extra is missing. It sets where the chart and
     * the seek bar start.
     */
    private int lastSethumidity;

    /**
     * The value sent: the preset one until the seek bar is released.
     */
    private int humidity = 45;

    private SweetAlertDialog mAlert;

    /**
     * Runs the delayed feedback queries. Each place that schedules work rebuilds it if shutdownNow
     * has stopped it.
     */
    ScheduledExecutorService requestExec;

    /**
     * Key from the set reply, sent with every feedback query.
     */
    String tm;

    @Event(R.id.btn_confirm)
    private void onClick(View confirm) {
        requestSetHumidity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        requestExec = Executors.newSingleThreadScheduledExecutor();
        //获取上个页面的设备id
        deviceId = getIntent().getStringExtra("did");
        lastSethumidity = getIntent().getIntExtra("last_set_humidity", 45);
        humidity = lastSethumidity;
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancels a feedback query still pending, which would act on this closed screen.
        requestExec.shutdownNow();
        super.onDestroy();
    }

    private void initToolBar() {
        mToolbar.setTitle(R.string.set_humidity);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void initView() {
        chart.setPercentage(seekBar.getProgress() + 25);
        chart.setPercentage(lastSethumidity);
        // The bar stores humidity minus 25, so 45 becomes progress 20. The listener is attached
        // after this line, so this call does not redraw the chart through it.
        seekBar.setProgress(lastSethumidity - 25);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Redraws the chart on each step, drag or otherwise; progress 30 shows 55.
                chart.setPercentage(progress + 25);
                chart.chartRender();
                chart.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the released position is kept, so a drag that is never let go leaves the
                // value that will be sent unchanged.
                humidity = seekBar.getProgress() + 25;
            }
        });
    }

    private void showWaitDialog(String message) {
        mAlert = new SweetAlertDialog(SetHumidityActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(message);
        mAlert.show();
    }

    final void dismissWaitDialog() {
        if (mAlert != null)
            mAlert.cancel();
    }

    private void requestSetHumidity() {
        Log.i(TAG, "湿度" + humidity);
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(), "https://app.example/ctrlhumidity");
        params.addParameter("did", deviceId);
        // Sent as a decimal string. With no seek bar release, this is lastSethumidity.
        params.addParameter("hm", humidity + "");
        showWaitDialog(getString(R.string.set_humiditying));
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG, "请求结果：" + result);
                CtrlHumidityBean ctrlHumidityBean = JsonUtil.json2Bean(result, CtrlHumidityBean.class);
                String code = ctrlHumidityBean.get_code_();
                // Code 0 means the request was accepted but not yet confirmed. The first feedback
                // query runs after a fixed 2 seconds; later ones use Constants.LOOP_RETRY_DELAY.
                if (code.equals("0")) {
                    tm = ctrlHumidityBean.get_data_() + "";
                    // A previous poll may have shut the executor down, and a shut-down executor
                    // rejects schedule.
                    if (requestExec.isShutdown())
                        requestExec = Executors.newSingleThreadScheduledExecutor();
                    requestExec.schedule(() -> requestSetHumidityBack(), 2, TimeUnit.SECONDS);
                } else {
                    dismissWaitDialog();
                    ErrorUtils.showError(getApplicationContext(), code);
                }
            }

            @Override
            public void onResultError(String error) {
                dismissWaitDialog();
                Utils.showToast(getApplicationContext(), error);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //请求的次数, 监控固定次数没有反馈则停止请求
    int requestCount = 0;

    /**
     * Each call sends one query with the device id and the stored tm. The callback below chooses
     * between polling again, success and failure.
     */
    final void requestSetHumidityBack() {
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(), "https://app.example/ctrlhumidityfeedback");
        params.addParameter("did", deviceId);
        params.addParameter("tm", tm);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG, "请求设置结果反馈" + result);
                CtrlhumidityfeedbackBean ctrlhumidityfeedbackBean = JsonUtil.json2Bean(result, CtrlhumidityfeedbackBean.class);
                String code = ctrlhumidityfeedbackBean.get_code_();
                String data = ctrlhumidityfeedbackBean.get_data_() ;
                if(code.equals("0")){
                    // Null data with code 0 means the setting is not applied yet, so polling
                    // continues. Other data than "600" ends it as a failure.
                    if(data == null){
                        // The first feedback query runs with count 0, so up to 11 queries go out
                        // before the timeout alert, which then resets the counter.
                        if(requestCount>=10){
                            dismissWaitDialog();
                            requestCount=0;
                            requestExec.shutdownNow();
                            SweetUtil.alert(SetHumidityActivity.this,SweetAlertDialog.ERROR_TYPE,getString(R.string.connect_timeout));
                            return;
                        }
                        if(requestExec.isShutdown())
                            requestExec = Executors.newSingleThreadScheduledExecutor();
                        requestExec.schedule(() -> {
                            requestCount++;
                            requestSetHumidityBack();
                        }, Constants.LOOP_RETRY_DELAY, TimeUnit.SECONDS);
                    }else if(data.equals("600")){
                        dismissWaitDialog();
                        requestCount=0;
                        // Success stops the executor, shows a toast and closes the screen. The
                        // reset counter then starts from zero if this screen is used again.
                        requestExec.shutdownNow();
                        Utils.showToast(getApplicationContext(),getString(R.string.set_sucess));
                        finish();
                    }else{
                        // Any other data ends polling with a failure alert and schedules nothing
                        // more.
                        dismissWaitDialog();
                        requestCount=0;
                        SweetUtil.alert(SetHumidityActivity.this,SweetAlertDialog.ERROR_TYPE,getString(R.string.set_fail));
                    }
                }else{
                    // A non-zero code ends polling and shows that code's error.
                    dismissWaitDialog();
                    requestCount=0;
                    ErrorUtils.showError(getApplicationContext(),code);
                }
            }

            @Override
            public void onResultError(String error) {
                // A transport error ends polling and resets the counter for the next confirm.
                dismissWaitDialog();
                requestCount=0;
                Utils.showToast(getApplicationContext(),error);
            }

            @Override
            public void onFinished() {

            }
        });
    }

}
