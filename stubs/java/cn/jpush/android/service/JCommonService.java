/*
 * Stand-in for JPush's JCommonService, the service of a push service that no registry here serves:
 * it runs and takes no bindings.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
