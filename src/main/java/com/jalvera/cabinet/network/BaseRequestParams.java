package com.jalvera.cabinet.network;

import android.content.Context;

import org.xutils.http.RequestParams;

import java.net.URI;

/**
 * Parameters of a request to the cabinet cloud. The system property "cabinet.server" (for example
 * http://127.0.0.1:8089) sends every request to that server instead, keeping the URL's path.
 */
public class BaseRequestParams extends RequestParams {

    public BaseRequestParams(Context context, String url) {
        super(serverUrl(url));
    }

    private static String serverUrl(String url) {
        String server = System.getProperty("cabinet.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        return server + URI.create(url).getPath();
    }
}
