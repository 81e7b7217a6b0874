/*
 * Starts the app here, where Robolectric is Android's host: the cabinet cloud stand-in on
 * 127.0.0.1, then the launcher activity of the app's manifest, and prints what its screen shows.
 * Run: mvn -q test -Dtest=AppHost
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalvera.cabinet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CabinetCloud;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        CabinetCloud cloud = new CabinetCloud(CabinetCloud.seed());
        System.setProperty("cabinet.server", "http://127.0.0.1:" + cloud.start(0));
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screen: " + ((TextView) activity.findViewById(R.id.tvTitle)).getText());
        RecyclerView list = activity.findViewById(R.id.rv_cabinets);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + ((TextView) row.findViewById(R.id.tvTitle)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.tvStatus)).getText());
        }
        System.out.println(list.getChildCount() + " cabinets listed");
        cloud.stop();
    }
}
