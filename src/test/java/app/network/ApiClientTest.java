/*
 * Robolectric tests of ApiClient against a local MockWebServer. setUp points the "api.base.url"
 * system property at the mock server and clears credentials. tearDown restores the earlier
 * property and clears credentials again, so later tests see the original state. One test checks
 * that Basic auth is sent only after setCredentials. The other checks that enqueue calls its
 * callback on the main looper's thread.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Rest.ApiInterface;

import java.util.List;

import okhttp3.Credentials;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Captured when the object is constructed, before setUp overrides it, so tearDown can put the
     * old value back.
     */
    private final String savedBaseUrl = System.getProperty("api.base.url");

    @Before
    public void setUp() throws Exception {
        server.start();
        // Must be set before createRetrofit runs in each test. The interface's relative path is
        // then resolved under "/api/", giving "/api/v1/area/all".
        System.setProperty("api.base.url", server.url("/api/").toString());
        ApiClient.setCredentials(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (savedBaseUrl == null) {
            System.clearProperty("api.base.url");
        } else {
            System.setProperty("api.base.url", savedBaseUrl);
        }
        ApiClient.setCredentials(null, null);
        server.shutdown();
    }

    private RecordedRequest getArea() throws Exception {
        // One queued response per request, so the call below gets this body.
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"value\":[\"Makassar\"]}"));
        Feedback<List<String>> body = ApiClient.createRetrofit().create(ApiInterface.class).getArea().execute().body();
        assertEquals("Makassar", body.getValue().get(0));
        // execute() has already finished, so the request is already recorded and takeRequest
        // returns it at once.
        return server.takeRequest();
    }

    @Test
    public void sendsBasicAuthOnlyAfterSetCredentials() throws Exception {
        RecordedRequest before = getArea();
        assertEquals("/api/v1/area/all", before.getPath());
        assertNull(before.getHeader("Authorization"));

        ApiClient.setCredentials("08123", "pass");
        // The header must equal okhttp's Credentials.basic encoding of the same pair.
        assertEquals(Credentials.basic("08123", "pass"), getArea().getHeader("Authorization"));
    }

    @Test
    public void deliversCallbacksOnMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":true,\"value\":[]}"));
        // A one-element array, because the anonymous callback cannot assign to a local variable.
        final Thread[] callbackThread = new Thread[1];
        ApiClient.createRetrofit().create(ApiInterface.class).getArea().enqueue(new Callback<Feedback<List<String>>>() {
            @Override
            public void onResponse(Call<Feedback<List<String>>> call, Response<Feedback<List<String>>> response) {
                callbackThread[0] = Thread.currentThread();
            }

            @Override
            public void onFailure(Call<Feedback<List<String>>> call, Throwable t) {
                callbackThread[0] = Thread.currentThread();
            }
        });
        // Up to 500 rounds of 10 ms, about 5 seconds. Each round idles the main looper so a
        // callback posted to it can run. If the callback never runs, the slot stays null and the
        // assertion fails.
        for (int i = 0; i < 500 && callbackThread[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Looper.getMainLooper().getThread(), callbackThread[0]);
    }
}
