/*
 * One shared client serves every request: get enqueues the call so it runs off the caller's
 * thread, and a Handler on the context's main looper carries the body back. On failure the
 * callback is never called, so a caller must not wait on it.
 */
package com.evtalix.channel;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GETs a URL and hands the response body to the callback on the main thread. A failure, or a
 * response that is not 2xx, is only logged.
 */
public class OkHttpHelper {
    private static final OkHttpHelper INSTANCE = new OkHttpHelper();
    private final OkHttpClient client = new OkHttpClient();

    public static OkHttpHelper instance() {
        return INSTANCE;
    }

    public void get(Context context, final String url, final HttpCallback callback) {
        // Context must be non-null, since its main looper is read here, before the request is
        // sent.
        final Handler handler = new Handler(context.getMainLooper());
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.d("http get failed:" + url + "," + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (!response.isSuccessful()) {
                        Logger.d("http get failed:" + url + ",code=" + response.code());
                        return;
                    }
                    // Read now, on the OkHttp thread, because the finally block closes the
                    // response before the posted Runnable runs.
                    final String body = response.body().string();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(body);
                        }
                    });
                } finally {
                    // Also runs on the early return for a non-2xx code, so the response is closed
                    // on every path.
                    response.close();
                }
            }
        });
    }

    public interface HttpCallback {
        void onSuccess(String result);
    }
}
