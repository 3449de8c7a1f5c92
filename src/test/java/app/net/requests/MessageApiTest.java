/*
 * Runs MessageApi and the Post*Thread classes against StubServer and checks what reaches the
 * callbacks or the arrays handed to the threads. Callbacks append to one results list, and
 * result(n) turns the main looper until the nth entry exists, so replies are read in arrival
 * order. A failure shows either as a fixed message, as an empty goods list or as an array slot
 * left untouched.
 */
package app.net.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.config.PrefsStore;

import com.google.gson.Gson;
import com.syvorio.woongjinbooks.Host;

import io.zalvitra.message.Zalvitra;
import io.zalvitra.message.common.interfaces.ResultAgreeds;
import io.zalvitra.message.common.interfaces.ResultGoods;
import io.zalvitra.message.models.Agreeds;
import io.zalvitra.message.models.Goods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recommend.data.RecommendData;
import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MessageApiTest {
    private static final String BASE = "https://" + StubServer.API;
    /**
     * The message requestAgreeds passes to onFailed when the server answers with an error status.
     */
    private static final String FAILED = "Failure to obtain response result.";
    /**
     * Each callback's argument in arrival order; result(n) reads entry n - 1.
     */
    private final List<Object> results = new ArrayList<>();
    private StubServer server;
    private Application app;
    private MessageApi api;

    @Before
    public void setUp() {
        // Host.start resets StubServer, so stubs and recorded requests of earlier tests are gone.
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        // App's start asked for a user id: its reply would share the one key all the hidden PrefsStore keys are
        Zalvitra.getInstance().api.queue.cancelAll(request -> true);
        // A MessageApi of its own for the test application, separate from the one the SDK
        // singleton made.
        api = new MessageApi(app);
    }

    @Test
    public void agreedsReplyOrFailure() throws Exception {
        server.setAgreeds("{\"agreedAP\":true,\"agreedAA\":false,\"agreedAN\":true}");
        ResultAgreeds callback = new ResultAgreeds() {
            public void onSuccess(Agreeds agreeds) { results.add(agreeds); }
            public void onFailed(String message) { results.add(message); }
        };
        // The JSON body is posted as given; the recorded request shows userId u-1 arrived.
        api.requestAgreeds(BASE + "/api/agreeds", new JSONObject().put("userId", "u-1"), callback);
        Agreeds agreeds = (Agreeds) result(1);
        assertTrue(agreeds.getAgreedAP());
        assertFalse(agreeds.getAgreedAA());
        assertTrue(agreeds.getAgreedAN());
        assertEquals("u-1", server.requests("/api/agreeds").get(0).json().get("userId").getAsString());

        // With the server answering 500, the same callback gets FAILED as its second result.
        server.setStatus("/api/agreeds", 500);
        api.requestAgreeds(BASE + "/api/agreeds", new JSONObject(), callback);
        assertEquals(FAILED, result(2));
    }

    @Test
    public void recommendedGoodsAreStoredUnlessStatusIsNot200() {
        Goods book = new Goods("Book", "G100", "C1", "Novels", 15000L, 13500L, 13500L, 1, "https://img.example/g100.png");
        ResultGoods callback = new ResultGoods() {
            public void onSuccess(List<Goods> goodsList) { results.add(goodsList); }
            public void onFailed(String message) { results.add(message); }
        };
        // Sets the status code, algorithm code and goods list of the following replies.
        server.setRecommendGoods(200, "ALG-1", List.of(book));
        api.requestGoods(BASE + "/api/recommend/goods", new JSONObject(), callback);
        assertEquals(List.of(book), result(1));
        // A 200 reply stores the algorithm code, encoded, under PrefsStore.recommendDataKey; the
        // tracking id stays null here.
        assertEquals(new RecommendData("ALG-1", null), storedRecommendation());

        // A 500 status still calls onSuccess, with an empty list (a failure message would not
        // equal List.of()), and leaves the stored ALG-1 in place instead of ALG-3.
        server.setRecommendGoods(500, "ALG-3", List.of(book));
        api.requestGoods(BASE + "/api/recommend/goods", new JSONObject(), callback);
        assertEquals(List.of(), result(2));
        assertEquals(new RecommendData("ALG-1", null), storedRecommendation());
    }

    @Test
    public void postThreadsReadTheReply() throws Exception {
        String url = BASE + "/api/user/webcookie";
        JSONObject mapping = new JSONObject().put("webCookieId", "wc-1").put("userId", "u-1");
        // Each thread writes its outcome into slot 0 of the array it is given; refused starts true
        // so that false proves the thread wrote it.
        String[] json = {null}, timed = {null};
        boolean[] mapped = {false}, refused = {true};
        run(new PostJsonThread(url, mapping, json), new TimedPostJsonThread(url, 5000, mapping, timed),
                new PostBooleanThread(url, mapping, mapped), new PostBooleanThread(url, new JSONObject(), refused));
        assertEquals("{\"resultCode\":\"success\",\"userId\":\"u-1\"}", json[0]);
        // The timed variant with a 5000 ms limit returns the same body as the plain one.
        assertEquals(json[0], timed[0]);
        assertTrue(mapped[0]);
        assertFalse(refused[0]); // {"resultCode":"fail"}
        assertEquals("wc-1", server.requests("/api/user/webcookie").get(0).json().get("webCookieId").getAsString());
    }

    @Test
    public void postThreadsKeepTheResultOnErrorStatusOrTimeout() throws Exception {
        String url = BASE + "/api/user/webcookie";
        JSONObject mapping = new JSONObject().put("webCookieId", "wc-1");
        String[] json = {"before"}, timed = {"before"};
        boolean[] mapped = {true};
        // Slots start with values the threads would never write, so an unchanged slot shows the
        // 500 reply was not stored.
        server.setStatus("/api/user/webcookie", 500);
        run(new PostJsonThread(url, mapping, json), new TimedPostJsonThread(url, 5000, mapping, timed),
                new PostBooleanThread(url, mapping, mapped));
        assertEquals("before", json[0]);
        assertEquals("before", timed[0]);
        assertTrue(mapped[0]);
        // All three threads did post; the error status only kept them from writing a result.
        assertEquals(3, server.requests("/api/user/webcookie").size());

        server.reset();
        // A 4000 ms server delay against a 500 ms thread limit: the thread gives up, keeps
        // "before", and the whole run ends well under 3 seconds.
        server.setDelay(4000);
        long start = System.currentTimeMillis();
        run(new TimedPostJsonThread(url, 500, mapping, timed));
        assertEquals("before", timed[0]);
        assertTrue(System.currentTimeMillis() - start < 3000);
    }

    private Object result(int n) {
        // Fails once Host.until's 15 second limit passes without n results.
        Host.until("result " + n, () -> results.size() >= n);
        return results.get(n - 1);
    }

    private RecommendData storedRecommendation() {
        // Reads the recommendation the app stored and parses it back into RecommendData for
        // comparison.
        return new Gson().fromJson(new PrefsStore(app).getDecodedString(PrefsStore.recommendDataKey, ""), RecommendData.class);
    }

    private static void run(Thread... threads) throws InterruptedException {
        // All threads start before any join, so they post together; each join waits at most 10
        // seconds and does not itself fail if a thread is still running.
        for (Thread t : threads) t.start();
        for (Thread t : threads) t.join(10_000);
    }
}
