// Stand-in for the slackapi library's dev.elnerel.slackapi.model.Config, written from the app's
// calls (service/ApiModule.kt), because the library is not served here.
// The webhook url to post to and the OkHttp client to post with.
package dev.elnerel.slackapi.model;

import okhttp3.OkHttpClient;

public final class Config {

    private final String url;
    private final OkHttpClient client;

    public Config(String url, OkHttpClient client) {
        this.url = url;
        this.client = client;
    }

    public String getUrl() {
        return url;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
