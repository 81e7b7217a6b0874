/*
 * Sends the phone's current Wi-Fi name, its BSSID and a typed password to the cloud's device setup
 * endpoint, and treats the response body as the new cabinet's device id. The id goes into the
 * local device table unless it is already there, and then the screen closes; a failed request only
 * shows its message. Views and the button handler are wired by xUtils injection in onCreate, which
 * must run before anything reads a view.
 */
package com.jalvera.cabinet.activity.index;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvera.cabinet.Constants;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.db.DeviceDao;
import com.jalvera.cabinet.network.BaseRequestCallback;
import com.jalvera.cabinet.network.BaseRequestParams;
import com.jalvera.cabinet.utils.Utils;
import com.jalvera.cabinet.utils.WifiUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Hands the phone's Wi-Fi network to a cabinet in setup mode and stores the device id it answers
 * with.
 */
@ContentView(R.layout.activity_configure)
public class ConfigureActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewInject(R.id.tvSsid)
    private TextView tvSsid;

    @ViewInject(R.id.etPassword)
    private EditText etPassword;

    private WifiUtil mWifiUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the layout from @ContentView, fills the @ViewInject fields and hooks up the @Event
        // handler; without it the calls below would meet null views.
        x.view().inject(this);
        mWifiUtil = new WifiUtil(this);
        initToolBar();
        tvSsid.setText(mWifiUtil.getSSID());
    }

    private void initToolBar() {
        mToolbar.setTitle(R.string.configure);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow this shows is handled by BaseActivity, which closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    @Event(R.id.btnConfirm)
    private void onConfirmClick(View view) {
        String ssid = mWifiUtil.getSSID();
        String password = etPassword.getText().toString();
        // With no connected network there is no SSID, so nothing is sent.
        if (ssid == null) {
            Utils.showToast(getApplicationContext(), getString(R.string.no_wifi));
            return;
        }
        if (password.isEmpty()) {
            Utils.showToast(getApplicationContext(), getString(R.string.wifi_password));
            return;
        }
        BaseRequestParams params = new BaseRequestParams(getApplicationContext(), Constants.DEVICE_CONFIG);
        params.addParameter("ssid", ssid);
        params.addParameter("bssid", mWifiUtil.getBSSID());
        params.addParameter("pwd", password);
        x.http().post(params, new BaseRequestCallback() {
            @Override
            public void onResultSuccess(String deviceId) {
                DeviceDao deviceDao = new DeviceDao(getApplicationContext());
                // Looking the id up first keeps one row per id when the same cabinet is set up
                // twice.
                if (deviceDao.find(deviceId) == null) {
                    deviceDao.add(deviceId);
                }
                Utils.showToast(getApplicationContext(), getString(R.string.save_success));
                finish();
            }

            @Override
            public void onResultError(String error) {
                Utils.showToast(getApplicationContext(), error);
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
