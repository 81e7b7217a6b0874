/*
 * Shows one cabinet's live status and sends lock and unlock commands to it. While the screen is
 * started, a Timer posts the device id to the cabinetdata endpoint every 5 seconds and updates the
 * online state, temperature, humidity and lock text. The shared requesting flag makes a tick skip
 * while a poll or a command is still running. Lock and unlock take two steps: the first call
 * returns a tm value, then a single-thread scheduled executor re-posts feedback requests with that
 * tm after Constants.LOOP_RETRY_DELAY seconds until a final result arrives. Device-action clicks
 * check the last known online state first.
 */
package com.jalvera.cabinet.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.jalvera.cabinet.Constants;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.bean.CabinetdataBean;
import com.jalvera.cabinet.bean.LockfeedbackBean;
import com.jalvera.cabinet.bean.LockitBean;
import com.jalvera.cabinet.bean.UnlockfeedbackBean;
import com.jalvera.cabinet.bean.UnlockitBean;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.CacheUtils;
import com.jalvera.cabinet.utils.ErrorUtils;
import com.jalvera.cabinet.utils.JsonUtil;
import com.jalvera.cabinet.utils.SweetUtil;
import com.jalvera.cabinet.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_control)
public class ControlActivity extends BaseActivity {
    static final String TAG = ControlActivity.class.getSimpleName();

    @ViewInject(R.id.toolbar) protected Toolbar mToolbar;
    @ViewInject(R.id.tvStatus) private TextView tvStatus;
    @ViewInject(R.id.tvTemp) private TextView tvTemp;
    @ViewInject(R.id.tvHumidity) private TextView tvHumidity;
    @ViewInject(R.id.tvLockStatus) TextView tvLockStatus;
    /**
     * Last temperature and humidity strings from an online poll. They stay "25" until a poll
     * arrives and are passed to SetHumidityActivity as extras.
     */
    private String temp ="25";
    private String humidity ="25";
    /**
     * Read from CacheUtils in onCreate and sent as did with every request and to the child
     * screens.
     */
    private String deviceId;
    /**
     * "0" means offline and "1" online. It is seeded from the cache, overwritten by each
     * successful poll with a zero code, and read by isOffLine to gate device actions.
     */
    private String onLineStatus;
    /**
     * Created once in loopRequest and kept across onStop and onStart; a new task is scheduled on
     * it at each start.
     */
    private Timer timer;
    private TimerTask task;
    /**
     * Shared busy flag. requestData and the lock and unlock commands set it, their final callbacks
     * clear it, and each timer tick checks it so status polls overlap neither each other nor a
     * running command.
     */
    boolean requesting = false;
    private SweetAlertDialog mLoadingDlg;

    /**
     * Runs the delayed feedback polls. It is shut down in onStop and on a 600 result, so every
     * scheduling site first recreates it when isShutdown is true.
     */
    ScheduledExecutorService requestExec;
    //上一次设置的湿度
    private int lastSethumidity;
    /**
     * 1 means locked and anything else unlocked. It is set from polls and after a successful
     * feedback, and it blocks opening the door while it is 1.
     */
    int lock_code;
    /**
     * Value returned in data by lockit or unlockit and sent back as tm on each feedback poll; the
     * one field serves both commands.
     */
    String tm;
    String lock_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        requestExec = Executors.newSingleThreadScheduledExecutor();
        lock_status = getString(R.string.unlock_status);
        deviceId = CacheUtils.getString(getApplicationContext(),CacheUtils.DEVICE_ID);
        onLineStatus = CacheUtils.getString(getApplicationContext(),CacheUtils.ONLINE_STATUS);

        Intent intent = new Intent();
        // START_PUSH is stored as true before the updateJpush broadcast is sent.
        CacheUtils.putBoolean(getApplicationContext(),CacheUtils.START_PUSH,true);
        intent.setAction("updateJpush");//action与接收器相同
        sendBroadcast(intent);


        initToolBar();
    }

    @Override
    protected void onStart() {
        // Polling starts here rather than in onCreate so it resumes whenever the screen comes back
        // after onStop cancelled its task.
        super.onStart();
        //发送请求
        loopRequest();
    }

    @Override
    protected void onStop() {
        // Cancelling the task and purging the timer stops polling but keeps the Timer object, so
        // the next onStart can schedule a fresh task on it.
        if(task !=null) {
            task.cancel();
        }
        if(timer !=null) {
            timer.purge();
        }
        // shutdown refuses new tasks. Under the default policy of this executor type, a feedback
        // poll already scheduled still runs, and any later scheduling site makes a new executor.
        requestExec.shutdown();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ends the timer's thread; onStop only cancels its task.
        if(timer !=null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the control menu into the action bar that initToolBar installs.
        getMenuInflater().inflate(R.menu.toolbar_menu_control, menu);
        return true;
    }

    /**
     * 初始化toolbar
     */
    private void initToolBar() {
        // The toolbar becomes the support action bar with an up button. Only the settings item is
        // handled, opening ChangeNameActivity with the device id, and the listener returns false
        // for every item.
        mToolbar.setTitle(R.string.control_panel);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        mToolbar.inflateMenu(R.menu.toolbar_menu_control);
        mToolbar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            if(id == R.id.action_setting){
                Intent intent = new Intent(ControlActivity.this,ChangeNameActivity.class);
                intent.putExtra("deviceId",deviceId);
                startActivity(intent);
            }
            return false;
        });
    }

    /**
     * 循环发送请求
     **/
    private void loopRequest() {
        // Reuses the Timer kept from an earlier start. A new TimerTask is needed each time because
        // onStop cancels the old one, and a cancelled TimerTask cannot be scheduled again.
        if (timer == null) {
            timer = new Timer();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                if (!requesting) {
                    requestData();
                }
            }
        };
        // The first tick runs at once, then one runs every 5000 ms. A tick that finds requesting
        // true does nothing: if a poll started at 0 s takes 7 s, the 5 s tick is skipped and the
        // next poll goes out at 10 s.
        timer.schedule(task, 0, 1000 * 5);

    }

    private void requestData() {
        // Cleared only in onFinished, so the flag covers both the success and the error path of
        // this poll.
        requesting = true;
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(), "https://cabinet.app.example/cabinetdata");
        params.addParameter("did", deviceId);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                CabinetdataBean cabinetdataBean = JsonUtil.json2Bean(result, CabinetdataBean.class);
                CabinetdataBean.DataBean dataBean = cabinetdataBean.get_data_();
                String code = cabinetdataBean.get_code_();
                // A non-zero code leaves onLineStatus and the display unchanged. A zero code with
                // no data marks the device offline.
                if (!code.equals("0")) {
                    return;
                } else if (dataBean== null) {
                    onLineStatus ="0";
                } else {
                    onLineStatus ="1";
                }
                // Going offline clears only the lock text; temperature and humidity keep their
                // last shown values.
                if (onLineStatus.equals("0")) {//离线
                    tvStatus.setText(R.string.offline);
                    tvStatus.setTextColor(getResources().getColor(R.color.dangerBackground));
                    tvLockStatus.setText("");
                } else {//在线
                    tvStatus.setText(R.string.online);
                    tvStatus.setTextColor(getResources().getColor(R.color.successBorderFocus));
                    tvTemp.setText(dataBean.getTp()+" ℃");
                    tvHumidity.setText(dataBean.getHm()+"% RH");
                    // Kept as strings for the humidity screen extras; concatenation turns getTp
                    // and getHm into text.
                    temp =dataBean.getTp()+"";
                    humidity = dataBean.getHm()+"";
                    lock_code = dataBean.getLock();
                    // The previous humidity setting reported by the device, forwarded to
                    // SetHumidityActivity.
                    lastSethumidity = dataBean.getShm();
                    if(lock_code==1){
                        lock_status = getString(R.string.has_lock_status);
                    }else{
                        lock_status = getString(R.string.unlock_status);
                    }
                    tvLockStatus.setText(lock_status);
                }
            }

            @Override
            public void onResultError(String error) {

            }

            @Override
            public void onFinished() {
                requesting = false;
            }
        });
    }

    /**
     * Returns true and shows a warning when the last known state is "0"; each caller then returns
     * from the click without acting.
     */
    private boolean isOffLine() {
        if(onLineStatus.equals("0")){
            new SweetAlertDialog(this,SweetAlertDialog.WARNING_TYPE)
                    .setTitleText(getString(R.string.offline_cannot_operate))
                    .setCancelText(getString(R.string.confirm))
                    .show();
            return true;
        }
        return false;
    }

    /**
     * 显示等待对话框
     *
     * @param message 弹出框内容
     */
    private void showWaitDialog(String message) {
        // Each call replaces mLoadingDlg with a new progress dialog, so dismissWaitDialog acts
        // only on the latest one.
        mLoadingDlg = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText(message);
        mLoadingDlg.show();
    }

    /**
     * 取消等待，dialog dismiss
     */
    final void dismissWaitDialog() {
        // The null check covers a dismiss before any wait dialog was shown.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismissWithAnimation();
        }
    }

    //锁死
    private void requestLock(){
        // Stays true until the feedback loop reaches a final result or an error, which keeps the
        // 5 s status poll paused for the whole command.
        requesting = true;
        showWaitDialog(getString(R.string.locking));
        String url = "https://cabinet.app.example/lockit";
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(),url);
        params.addParameter("did",deviceId);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG,"第一次请求锁死"+result);
                // A zero code means the request was accepted. Its data is kept as tm and the first
                // feedback poll runs after Constants.LOOP_RETRY_DELAY seconds, with requesting
                // still true and the dialog still showing.
                LockitBean lockitBean = JsonUtil.json2Bean(result,LockitBean.class);
                String code = lockitBean.get_code_();
                // A non-zero code ends the command: clearing the flag lets status polling resume,
                // and ErrorUtils shows a message for the code.
                if(!code.equals("0")){
                    requesting = false;
                    dismissWaitDialog();
                    ErrorUtils.showError(getApplicationContext(),code);
                }else{
                    tm = lockitBean.get_data_()+"";
                    // onStop or an earlier command's 600 result may have shut the executor down,
                    // so a new one is made before scheduling.
                    if(requestExec.isShutdown()){
                        requestExec = Executors.newSingleThreadScheduledExecutor();
                    }
                    //延时发送请求
                    requestExec.schedule(() -> {
                        requestLockfeedback();
                    }, Constants.LOOP_RETRY_DELAY, TimeUnit.SECONDS);
                }

            }

            @Override
            public void onResultError(String error) {
                // A network error ends the command the same way as a bad code, but shows the error
                // text as a toast.
                requesting = false;
                dismissWaitDialog();
                Utils.showToast(getApplicationContext(),error);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //锁死回馈，需要循环请求，直到data为600或601
   final void requestLockfeedback(){
        // Each call posts did and the tm from lockit. Any data value other than 600 or 601
        // schedules the next call on requestExec, so the loop runs until one of those values, a
        // non-zero code or a network error.
        String url = "https://cabinet.app.example/lockfeedback";
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(),url);
        params.addParameter("did",deviceId);
        params.addParameter("tm",tm);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG,"锁死回馈:"+result);
                LockfeedbackBean lockfeedbackBean = JsonUtil.json2Bean(result,LockfeedbackBean.class);
                String code = lockfeedbackBean.get_code_();
                // Concatenation turns data into text whatever its type, so the checks below
                // compare strings.
                String data = lockfeedbackBean.get_data_()+"";
                if(!code.equals("0")){
                    requesting = false;
                    dismissWaitDialog();
                    ErrorUtils.showError(getApplicationContext(),code);
                }else{
                    // 601 ends the loop with a warning alert, clears the busy flag and leaves
                    // lock_code unchanged.
                    if(data.equals("601")){
                        requesting = false;
                        dismissWaitDialog();
                        SweetUtil.alert(ControlActivity.this,SweetAlertDialog.WARNING_TYPE,getString(R.string.locK_un_open));
                    }else if(data.equals("600")){
                        requesting = false;
                        requestExec.shutdownNow();
                        dismissWaitDialog();
                        Utils.showToast(getApplicationContext(),getString(R.string.lock_sucess));
                        lock_code = 1;
                        lock_status = getString(R.string.has_lock_status);
                        tvLockStatus.setText(lock_status);
                    }else{
                        if(requestExec.isShutdown()){
                            requestExec = Executors.newSingleThreadScheduledExecutor();
                        }
                        requestExec.schedule(() -> {
                            requestLockfeedback();
                        }, Constants.LOOP_RETRY_DELAY, TimeUnit.SECONDS);
                    }
                }
            }

            @Override
            public void onResultError(String error) {
                requesting = false;
                dismissWaitDialog();
                Utils.showToast(getApplicationContext(),error);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    //解锁
    private void requestUnlockit(){
        // Follows the same two-step flow as requestLock, with unlockit and unlockfeedback.
        requesting = true;
        String url = "https://cabinet.app.example/unlockit";
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(),url);
        params.addParameter("did",deviceId);
        showWaitDialog(getString(R.string.unlocking));
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG,"第一次请求解锁:"+result);
                UnlockitBean unlockitBean = JsonUtil.json2Bean(result,UnlockitBean.class);
                String code = unlockitBean.get_code_();
                if(!code.equals("0")){
                    requesting = false;
                    dismissWaitDialog();
                    ErrorUtils.showError(getApplicationContext(),code);
                }else{
                    tm = unlockitBean.get_data_()+"";
                    // Recreated here for the same reason as in requestLock.
                    if(requestExec.isShutdown()){
                        requestExec = Executors.newSingleThreadScheduledExecutor();
                    }
                    //延时发送请求
                    requestExec.schedule(() -> {
                        requestUnlockfeedback();
                    }, Constants.LOOP_RETRY_DELAY, TimeUnit.SECONDS);
                }
            }

            @Override
            public void onResultError(String error) {
                requesting = false;
                dismissWaitDialog();
                Utils.showToast(getApplicationContext(),error);
            }

            @Override
            public void onFinished() {

            }
        });

    }

    //解锁回馈，需要循环请求，直到data为600
    final void requestUnlockfeedback(){
        // Polls unlockfeedback with did and tm. Unlike the lock loop, 601 has no special case
        // here, so every value but 600 reschedules the call.
        String url = "https://cabinet.app.example/unlockfeedback";
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(),url);
        params.addParameter("did",deviceId);
        params.addParameter("tm",tm);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String result) {
                Log.i(TAG,"解锁回馈"+result);
                UnlockfeedbackBean unlockfeedbackBean = JsonUtil.json2Bean(result,UnlockfeedbackBean.class);
                String code = unlockfeedbackBean.get_code_();
                String data = unlockfeedbackBean.get_data_()+"";
                Log.i(TAG,"data:"+data);
                if(!code.equals("0")){
                    requesting = false;
                    dismissWaitDialog();
                    ErrorUtils.showError(getApplicationContext(),code);
                }else{
                    // 600 is success: queued polls are dropped, lock_code becomes 0 and the label
                    // shows unlocked, which also lets the open-door button proceed.
                    if(data.equals("600")){
                        requesting = false;
                        requestExec.shutdownNow();
                        dismissWaitDialog();
                        Utils.showToast(getApplicationContext(),getString(R.string.unlocked));
                        lock_code = 0;
                        lock_status = getString(R.string.unlock_status);
                        tvLockStatus.setText(lock_status);
                    }else{
                        if(requestExec.isShutdown()){
                            requestExec = Executors.newSingleThreadScheduledExecutor();
                        }
                        requestExec.schedule(() -> {
                            requestUnlockfeedback();
                        }, Constants.LOOP_RETRY_DELAY, TimeUnit.SECONDS);
                    }
                }
            }

            @Override
            public void onResultError(String error) {
                // A network error stops the loop; no further feedback poll is scheduled.
                requesting = false;
                dismissWaitDialog();
                Utils.showToast(getApplicationContext(),error);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * xUtils binds this handler to the seven listed views. The record screens open without the
     * offline check, while every device action checks it first.
     */
    @Event({ R.id.tv_lock,R.id.tv_unlock,R.id.tv_sethumidity, R.id.tv_open_door,R.id.tvCloseRecord,R.id.tvOpenRecord,R.id.tvWarnRecord })
    private void click(View view) {
        switch (view.getId()) {
            case R.id.tv_lock:
                if(isOffLine()) return;
                requestLock();
                break;
            case R.id.tv_unlock:
                if(isOffLine()) return;
                requestUnlockit();
                break;
            case R.id.tv_sethumidity:
                if(isOffLine()) return;
                // Hands the last polled readings to the humidity screen. Before any online poll
                // these are the "25" defaults and 0 for last_set_humidity.
                Intent intent = new Intent(this, SetHumidityActivity.class);
                intent.putExtra("did", deviceId);
                intent.putExtra("temp",temp);
                intent.putExtra("humidity", humidity);
                intent.putExtra("last_set_humidity",lastSethumidity);
                startActivity(intent);
                break;
            case R.id.tv_open_door:
                if(isOffLine()) return;
                // lock_code comes from the last poll or the last finished command, so the door
                // stays blocked while the device is reported locked.
                if(lock_code ==1){//锁死状态不能开门
                    Utils.showToast(getApplicationContext(),getString(R.string.tips_unlock));
                    return;
                }
                Intent intent1 = new Intent(this, OpenDoorActivity.class);
                intent1.putExtra("did", deviceId);
                startActivity(intent1);
                break;
            case R.id.tvCloseRecord:
                startActivity(new Intent(this,CloseRecordActivity.class));
                break;
            case R.id.tvOpenRecord:
                startActivity(new Intent(this, OpenRecordActivity.class));
                break;
            case R.id.tvWarnRecord:
                startActivity(new Intent(this, AlarmRecordActivity.class));
                break;
        }
    }


}
