/*
 * Lets the user rename a cabinet. The device id arrives as an intent extra, the Index controller
 * fills the text field with the current name, and on confirm the ChangeName controller sends the
 * new name. Its success callback passes the id and name to Index.insertDB and closes the screen.
 */
package com.jalvera.cabinet.activity.device;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.activity.index.controller.ChangeName;
import com.jalvera.cabinet.activity.index.controller.Index;
import com.jalvera.cabinet.utils.Utils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.layout_change_name)
public class ChangeNameActivity extends BaseActivity {

    @ViewInject(R.id.toolbar)
    protected Toolbar mToolbar;

    @ViewInject(R.id.etName)
    private EditText etName;

    private Index mController;
    private ChangeName mChangeController;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        initToolBar();

        // Unlike the record screens, this screen reads the id from the intent extra "deviceId",
        // not from the cache.
        deviceId = getIntent().getStringExtra("deviceId");

        mController = new Index(this);
        // The listener is set before getDeviceName so the result has somewhere to go.
        mController.setOnGetDeviceName(mOnGetDeviceName);
        mController.getDeviceName(deviceId);

        mChangeController = new ChangeName(this);
        mChangeController.setOnSetName(mOnSetName);
    }

    private void initToolBar() {
        mToolbar.setTitle(R.string.input_device_name);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private Index.OnGetDeviceName mOnGetDeviceName = new Index.OnGetDeviceName() {
        @Override
        public void onSuccess(String name) {
            etName.setText(name);
            // Puts the cursor after the loaded name so typing continues at its end.
            etName.setSelection(name.length());
        }

        @Override
        public void onError() {

        }

        @Override
        public void onFinished() {

        }
    };

    @Event(value = R.id.btnConfirm)
    private void onConfirmClick(View view) {
        String name = etName.getText().toString().trim();
        // The name is trimmed first, so input of only spaces is rejected too, and the prompt
        // string doubles as the error toast.
        if(name.isEmpty()) {
            Utils.showToast(getApplicationContext(), getString(R.string.input_device_name));
            return;
        }
        mChangeController.setName(deviceId, name);
    }

    private ChangeName.OnSetName mOnSetName = new ChangeName.OnSetName() {
        @Override
        public void onSuccess(String name) {
            // The same Index instance that loaded the name receives the new one before the screen
            // closes.
            mController.insertDB(deviceId, name);
            finish();
        }

        @Override
        public void onError() {

        }

        @Override
        public void onFinished() {

        }
    };
}
