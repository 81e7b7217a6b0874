/*
 * Collects a door password from a numeric keypad, asks the server to open a device's door, then
 * polls the server for the result. Digit and backspace touches edit a shared StringBuilder and
 * show its length as lit stars. The open button checks the length and calls requestOpenDoor, which
 * posts the device id, a millisecond timestamp and the password passed through
 * PasswordUpsetUtil.encry. On code 0 the reply's data becomes the tm key and retryRequest runs on
 * a single-thread executor, posting every 2 seconds until the feedback data is 600, an error comes
 * back or the retry count passes 10. One progress dialog in mAlert stays up for the whole
 * exchange, and each path that ends it cancels the dialog.
 */
package com.jalvera.cabinet.activity.device;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalvera.cabinet.Constants;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.bean.RequestOpenDoorBean;
import com.jalvera.cabinet.bean.RequestOpendoorfeedbackBean;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.ErrorUtils;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.PasswordUpsetUtil;
import com.jalvera.cabinet.utils.SweetUtil;
import com.jalvera.cabinet.utils.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//远程开门
@ContentView(R.layout.activity_open_door)
public class OpenDoorActivity extends BaseActivity {

    final String TAG = OpenDoorActivity.class.getSimpleName();

    @ViewInject(R.id.toolbar)
    protected Toolbar mToolbar;

    //显示只点亮有效数字位子的星星
    @ViewInject(R.id.rbInput)
    private RatingBar ratingBar;

    /**
     * Digits typed so far. onNumberTouch stops it at 12 characters, its length sets the stars, and
     * requestOpenDoor reads it as the raw password.
     */
    private StringBuilder passwordBuilder = new StringBuilder();

    private String deviceId;
    /**
     * Holds only the most recent progress dialog, because showWaitDialog replaces the reference
     * each time it is called.
     */
    private SweetAlertDialog mAlert;
    //请求的次数, 监控固定次数没有反馈则停止请求
    int requestCount = 0;

    /**
     * Runs the delayed feedback queries one at a time. Stopping a poll calls shutdownNow, so each
     * place that schedules work first builds a new executor if this one is shut down.
     */
    ScheduledExecutorService requestExec;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //获取上个页面的设备id
        deviceId = getIntent().getStringExtra("did");
        // Created here so that onDestroy always has an executor to shut down.
        requestExec = Executors.newSingleThreadScheduledExecutor();
        initToolBar();
    }

    @Override
    protected void onDestroy() {
        // Cancels a result query still pending, which would act on this closed screen.
        requestExec.shutdownNow();
        super.onDestroy();
    }

    private void initToolBar() {
        mToolbar.setTitle(R.string.remote_opendoor);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    /**
     * Handles touch rather than click and returns false, so the button's own press handling still
     * runs. On ACTION_DOWN it appends the button's label while fewer than 12 characters are
     * stored. numStars and rating both equal the length, so every star shown is lit; three digits
     * give three lit stars.
     */
    @Event(value = {R.id.ctv_0,R.id.ctv_1,R.id.ctv_2,R.id.ctv_3,
            R.id.ctv_4,R.id.ctv_5,R.id.ctv_6,R.id.ctv_7,
            R.id.ctv_8,R.id.ctv_9}, type = View.OnTouchListener.class)
    private boolean onNumberTouch(Button btn, MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            ratingBar.setVisibility(View.VISIBLE);
            if(passwordBuilder.length()<12){
                passwordBuilder.append(btn.getText());
                //设置星星的总数和点亮星星的数量
                ratingBar.setNumStars(passwordBuilder.length());
                ratingBar.setRating(passwordBuilder.length());
            }
        }
        return false;
    }

    @Event(value = {R.id.btnBackspace}, type = View.OnTouchListener.class)
    private boolean onBackSpaceTouch(View backSpace, MotionEvent event) {
        // Deletes only when a digit exists. It hides the stars once the builder is empty, which
        // also covers a press on an already empty field.
        if (event.getAction() == MotionEvent.ACTION_DOWN){
            if(passwordBuilder.length()>0){
                passwordBuilder.deleteCharAt(passwordBuilder.length()-1);
                ratingBar.setNumStars(passwordBuilder.length());
                ratingBar.setRating(passwordBuilder.length());
            }
            if(passwordBuilder.length()==0)
                ratingBar.setVisibility(View.INVISIBLE);
        }
        //不消费, 要放开触摸事件执行onClick
        return false;
    }

    private void showWaitDialog(String message){
        mAlert = new SweetAlertDialog(OpenDoorActivity.this, SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(message);
        mAlert.show();
    }

    final void dismissWaitDialog(){
        if(mAlert != null)
            mAlert.cancel();
    }

    /**
     * Key from the open reply, sent with every feedback query. The success callback sets it
     * through OpenDoorActivity.this, because requestOpenDoor declares a local variable with the
     * same name.
     */
    String tm;
    /**
     * 请求开门
     */
    private void requestOpenDoor() {
        //1.获取当前时间
        //2.密码处理
        //3.开门请求
        showWaitDialog(getString(R.string.opening));
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(), "https://app.example/opendoor");
        // The same timestamp goes out as tm and is also passed to encry with the device id and the
        // raw password.
        String tm = System.currentTimeMillis() + "";
        params.addParameter("did", deviceId);
        String handlepwd = PasswordUpsetUtil
                .encry(deviceId, tm, passwordBuilder.toString());
        params.addParameter("tm", tm);
        params.addParameter("pwd", handlepwd);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG, "第一次请求返回：" + result);
                RequestOpenDoorBean requestOpenDoorBean = JsonUtil.json2Bean(result, RequestOpenDoorBean.class);
                String code = requestOpenDoorBean.get_code_();
                // Code 0 means the request was accepted but the door result is not known yet. The
                // dialog stays open, and the first feedback query runs after
                // Constants.LOOP_RETRY_DELAY seconds.
                if(code.equals("0")){
                    OpenDoorActivity.this.tm = requestOpenDoorBean.get_data_() + "";
                    // A previous poll may have shut the executor down, and a shut-down executor
                    // rejects schedule, so a new one is made.
                    if(requestExec.isShutdown())
                        requestExec = Executors.newSingleThreadScheduledExecutor();
                    requestExec.schedule(()->retryRequest(),Constants.LOOP_RETRY_DELAY, TimeUnit.SECONDS);
                }else{
                    dismissWaitDialog();
                    ErrorUtils.showError(getApplicationContext(),code);
                }
            }

            @Override
            public void onResultError(String error) {
                dismissWaitDialog();
                Utils.showToast(getApplicationContext(),error);
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 查询开门结果
     * 未开门则每2秒再查询一次, 最多重试10次
     */
    final void retryRequest(){
        // Each call sends one query with the device id and the stored tm. Its callback decides
        // whether to schedule the next query.
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(),"https://app.example/opendoorfeedback");
        params.addParameter("did", deviceId);
        params.addParameter("tm", tm);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG,"取得最终反馈:" + result);
                RequestOpendoorfeedbackBean requestOpendoorfeedbackBean = JsonUtil.json2Bean(result, RequestOpendoorfeedbackBean.class);
                String code = requestOpendoorfeedbackBean.get_code_();
                String data = requestOpendoorfeedbackBean.get_data_() + "";
                // A non-zero code, such as R002 for a wrong password, ends polling here and is
                // shown.
                if(!code.equals("0")){
                    dismissWaitDialog();
                    requestCount=0;
                    ErrorUtils.showError(getApplicationContext(),code);
                    return;
                }
                // Only data 600 counts as opened: polling stops, a toast is shown and the screen
                // closes.
                if(data.equals("600")){
                    requestExec.shutdownNow();
                    dismissWaitDialog();
                    Utils.showToast(getApplicationContext(),getString(R.string.opened));
                    finish();
                }else {
                    // The first query runs with requestCount 0, and each reschedule raises it by
                    // one. A non-600 reply to the query made at count 10, the eleventh, therefore
                    // ends polling with the timeout alert.
                    if(requestCount>=10){
                        dismissWaitDialog();
                        requestCount=0;
                        requestExec.shutdownNow();
                        SweetUtil.alert(OpenDoorActivity.this,SweetAlertDialog.ERROR_TYPE,getString(R.string.connect_timeout));
                        return;
                    }
                    if(requestExec.isShutdown())
                        requestExec = Executors.newSingleThreadScheduledExecutor();
                    // The count is raised inside the scheduled task, just before the query, so it
                    // counts queries actually sent.
                    requestExec.schedule(()->{
                        requestCount++;
                        retryRequest();
                    },2, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onResultError(String error) {
                // A transport error also ends polling. The counter is reset so the next open
                // attempt starts from zero.
                dismissWaitDialog();
                requestCount=0;
                Utils.showToast(getApplicationContext(),error);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Only 6 to 12 digits reach requestOpenDoor. Five digits, for example, show a warning dialog
     * and send nothing, and more than 12 cannot be stored because onNumberTouch stops at 12.
     */
    @Event(R.id.ctvOpen)
    private void click(View open) {
        //密码长度6-12之间, 开门
        if(passwordBuilder.length() < 6 || passwordBuilder.length() > 12){
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.warning))
                    .setContentText(getString(R.string.tips_passlenth))
                    .show();
            return;
        }
        Log.i(TAG,"密码长度：" + passwordBuilder.length());
        requestOpenDoor();

    }

}
