// Stand-in for the push library's push.model.ServerEnv, written from the app's calls
// (ChefSessionProvider: ServerEnv.lookup(url)), because the push library is not served here.
// The server a session belongs to, named by its base url.
package push.model;

public final class ServerEnv {

    private final String baseUrl;

    private ServerEnv(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static ServerEnv lookup(String baseUrl) {
        return new ServerEnv(baseUrl);
    }

    @Override
    public String toString() {
        return baseUrl;
    }
}
