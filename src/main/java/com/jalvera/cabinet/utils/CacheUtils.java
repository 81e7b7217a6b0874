/*
 * Wraps one SharedPreferences file, named by CONFIG, behind static get and put helpers, and also
 * builds request URLs. Every accessor goes through getPreferences. That method opens the file on
 * first use and then reuses it from a static field, so the Context passed to later calls only
 * matters on that first call. Writes use apply, so they return before the value reaches disk,
 * though later reads in the same process already see it.
 */
package com.jalvera.cabinet.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheUtils {

    /**
     * Shared by all callers. It is set on the first getPreferences call and never reset.
     */
    private static SharedPreferences sp;

    public static  final String CONFIG = "config";
    public static final String ONLINE_STATUS = "online_status";
    public static final String IS_FIRST_USE = "is_first-use";
    public static final String DEVICE_ID = "device_id";
    public static final String START_PUSH = "start_push";

    private static SharedPreferences getPreferences(Context context) {
        if (null == sp) {
            sp = context.getSharedPreferences(CONFIG,
                    Context.MODE_PRIVATE);
        }
        return sp;
    }

    public static boolean getBoolean(Context context, String key,
                                     boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key){
        return getBoolean(context, key, false);
    }

    public static void putBoolean(Context context, String key,
                                  boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key,
                                   String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static String getString(Context context, String key){
        // A missing key returns null rather than an empty value.
        return getString(context, key, null);
    }

    public static void putString(Context context, String key,
                                  String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    //WebService URL建立缓冲
    public static String getCacheUrl(String url, String did, String type) {
        // Builds url?did=<did>&page=1, and adds &type=<type> only when type is non-null. For
        // example, url "u", did "7" and type null give "u?did=7&page=1". Values are appended as
        // given, without URL encoding.
        StringBuilder strbuf = new StringBuilder(url);
        String page = "1"; //页数先设为1
        strbuf.append("?");//完成did=x&page=x部分
        strbuf.append("did").append("=").append(did).append("&");
        strbuf.append("page").append("=").append(page);

        if (type != null){
            strbuf.append("&");
            strbuf.append("type").append("=").append(type);
        }//完成type=x部分

        return strbuf.toString();
    }
}
