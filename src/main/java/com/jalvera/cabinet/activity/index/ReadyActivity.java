/*
 * Offers two ways to add a cabinet: the Configure button opens ConfigureActivity, and the toolbar
 * scan item asks for the camera permission and then opens ScanCodeActivity. Both paths finish this
 * screen after starting the next one. The instructions link is handed to the Index controller,
 * which is created in onCreate after view injection.
 */
package com.jalvera.cabinet.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.jalvera.cabinet.R;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.activity.index.controller.Index;
import com.yanzhenjie.permission.AndPermission;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_ready)
public class ReadyActivity extends BaseActivity {

    private Index mController;

    @ViewInject(R.id.toolbar)
    protected Toolbar mToolbar;

    @Event({R.id.tvInstructions, R.id.btnConfigure})
    private void onClick(View v) {
        // Only the instructions link keeps this screen open, leaving it on the back stack under
        // the web page.
        switch (v.getId()) {
            case R.id.btnConfigure:
                startActivity(new Intent(ReadyActivity.this, ConfigureActivity.class));
                finish();
                break;
            case R.id.tvInstructions:
                mController.goInstruct();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Given this Activity as its context, since Index starts activities from it.
        mController = new Index(this);

        initToolBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_scan, menu);
        return true;
    }

    private void initToolBar() {
        mToolbar.setTitle(R.string.add_device);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mToolbar.inflateMenu(R.menu.toolbar_menu_scan);
        mToolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.action_scan) {
                // ScanCodeActivity opens only once CAMERA is granted; with no onDenied handler, a
                // refusal leaves the user on this screen.
                AndPermission.with(ReadyActivity.this)
                        .runtime()
                        .permission("android.permission.CAMERA")
                        .onGranted(permissions -> {
                            startActivity(new Intent(ReadyActivity.this, ScanCodeActivity.class));
                            finish();
                        }).start();
            }
            // Returning false reports the click as not consumed.
            return false;
        });
    }
}
