package app.quarivio.itcntv;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.rules.ExternalResource;

/**
 * The API for a test: a local server at RetrofitClient's address that answers each path with the
 * body a test gives it (404 otherwise) and records the requests. Streams, under live/, are held
 * open and never answered.
 */
public class FakeApi extends ExternalResource {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new HashMap<>();

    public FakeApi answer(String path, String json) {
        answers.put(path, json);
        return this;
    }

    /** The next request the server got, or null after two seconds. */
    public RecordedRequest next() throws InterruptedException {
        return server.takeRequest(2, TimeUnit.SECONDS);
    }

    /** Drops all the requests recorded so far. */
    public void clear() throws InterruptedException {
        while (server.takeRequest(100, TimeUnit.MILLISECONDS) != null) {
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath().substring(1);
                if (path.startsWith("live/")) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                }
                String body = answers.get(path);
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start(8089);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException ignored) {
        }
    }
}
