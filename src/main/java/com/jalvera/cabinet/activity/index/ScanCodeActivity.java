/*
 * Opens the ZXing scanner as soon as the screen starts and handles its answer in onActivityResult.
 */
package com.jalvera.cabinet.activity.index;

import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.jalvera.cabinet.activity.BaseActivity;
import com.jalvera.cabinet.db.DeviceDao;

/**
 * Scans a cabinet's code, whose text is its device id, stores the id once and goes back to the
 * list.
 */
public class ScanCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new IntentIntegrator(this).initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // A null result means the answer was not the scanner's, and null contents means the scan
        // was cancelled; in both cases nothing is stored.
        if (result != null && result.getContents() != null) {
            DeviceDao deviceDao = new DeviceDao(getApplicationContext());
            if (deviceDao.find(result.getContents()) == null) {
                deviceDao.add(result.getContents());
            }
        }
        // Finishes on every outcome, so the screen is never left blank.
        finish();
    }
}
