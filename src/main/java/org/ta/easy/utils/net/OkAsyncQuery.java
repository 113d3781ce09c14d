package org.ta.easy.utils.net;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Runs a GET with OkHttp off the calling thread and hands the outcome to onParse or onError, on
 * OkHttp's thread.
 */
public abstract class OkAsyncQuery {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public OkAsyncQuery() {
    }

    protected void getQuery(final String url) {
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response came, so the code is outside 200 to 300.
                onError(e, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        onError(new IOException("HTTP " + response.code()), response.code());
                        return;
                    }
                    String text;
                    try {
                        text = body.string();
                    } catch (IOException e) {
                        onError(e, response.code());
                        return;
                    }
                    // An empty body counts as none.
                    if (text.isEmpty()) text = null;
                    MediaType type = body.contentType();
                    onParse(body, text, type == null ? null : type.toString(), response.code());
                }
            }
        });
    }

    /**
     * @param text the body read as a string, or null when the response has none.
     */
    protected abstract void onParse(ResponseBody responseBody, String text, String contentType, int code);

    /**
     * @param code the HTTP status when a response came, else a code outside 200 to 300.
     */
    public abstract void onError(IOException e, int code);
}
