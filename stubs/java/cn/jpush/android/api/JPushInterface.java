/*
 * Stand-in for JPush's JPushInterface, a push service that no registry here serves: it keeps the
 * tags it is given in the app's "jpush" preferences.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setTags(Context context, int sequence, Set<String> tags) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putStringSet("tags", tags).apply();
    }
}
