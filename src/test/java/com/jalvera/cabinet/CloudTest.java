package com.jalvera.cabinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvera.cabinet.activity.device.ControlActivity;
import com.jalvera.cabinet.utils.CacheUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import cloud.CabinetCloud;

/**
 * Runs the app under Robolectric with every request answered by the cabinet cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudTest {

    protected final Context context = RuntimeEnvironment.getApplication();
    protected CabinetCloud cloud;
    protected String server;

    @Before
    public void startCloud() throws IOException {
        startCloud(CabinetCloud.seed());
    }

    protected void startCloud(String seed) throws IOException {
        if (cloud != null) {
            cloud.stop();
        }
        cloud = new CabinetCloud(seed);
        server = "http://127.0.0.1:" + cloud.start(0);
        System.setProperty("cabinet.server", server);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens the control panel as a tap on the list does.
     */
    protected ControlActivity launchControl(String deviceId, String status) {
        CacheUtils.putString(context, CacheUtils.DEVICE_ID, deviceId);
        CacheUtils.putString(context, CacheUtils.ONLINE_STATUS, status);
        return launch(ControlActivity.class, new Intent().putExtra("did", deviceId));
    }

    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /**
     * Lets the main looper run until the condition holds; fails after 15 s.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            idle(20);
        }
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view as a user does: xUtils drops a tap that comes within 300 ms of the last one.
     */
    protected static void click(View view) {
        idle(300);
        view.performClick();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Moves a finger over the view from one height to another, in steps of 20.
     */
    protected static void drag(View view, int fromY, int toY) {
        long time = SystemClock.uptimeMillis();
        int step = toY > fromY ? 20 : -20;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        for (int y = fromY + step; y != toY + step; y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, ++time, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /**
     * Pulls the list down, as a finger does to refresh it.
     */
    protected static void pull(View view) {
        drag(view, 10, 610);
        // The spinner's animation, whose end starts the refresh, runs with the screen's frames,
        // which Robolectric doesn't draw: it is ended as the last frame would end it.
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getAnimation() != null) {
                try {
                    Method end = View.class.getDeclaredMethod("onAnimationEnd");
                    end.setAccessible(true);
                    end.invoke(group.getChildAt(i));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Asks the stand-in directly, as the app would, and returns its answer.
     */
    protected String post(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
