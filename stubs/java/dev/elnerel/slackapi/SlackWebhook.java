// Stand-in for the slackapi library's dev.elnerel.slackapi.SlackWebhook, written from the app's
// calls (service/ApiModule.kt, service/SlackNotifier.kt), because the library is not served here.
// post() sends the message as JSON to the Config's webhook url with the Config's OkHttp client,
// in the background; a failure is only logged.
package dev.elnerel.slackapi;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.IOException;

import dev.elnerel.slackapi.model.Config;
import dev.elnerel.slackapi.model.SlackMessage;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class SlackWebhook {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final Config config;
    private final Gson gson = new Gson();

    private SlackWebhook(Config config) {
        this.config = config;
    }

    public static SlackWebhook create(Config config) {
        return new SlackWebhook(config);
    }

    public void post(SlackMessage message) {
        Request request = new Request.Builder()
                .url(config.getUrl())
                .post(RequestBody.create(gson.toJson(message), JSON))
                .build();
        config.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w("SlackWebhook", "post failed", e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                response.close();
            }
        });
    }
}
