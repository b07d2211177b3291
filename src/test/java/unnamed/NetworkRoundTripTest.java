/*
 * Sends requests through the app's NetworkProxy to a PlatformServer started for each test, and
 * checks what reaches the result handler. It covers three cases: the reply arriving as its own
 * response class, the server's error code, and a stopped server answering either from cache or
 * with null. collect appends every result to results, and awaitResult takes them one at a time, so
 * each request is awaited before the next is sent. stopServer stops the server and calls
 * AppDriver.endProcess.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvevan.stock.App;
import com.renvevan.stock.mode.BaseRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkRoundTripTest {
    private PlatformServer server;
    private final List<BaseRes> results = new ArrayList<BaseRes>();
    /**
     * The type and request code are ignored; only the response object is kept, and it may be null.
     */
    private final NetworkProxy.ResultHandler collect = (type, res, requestCode) -> results.add(res);

    @Before
    public void startServer() throws Exception {
        server = PlatformServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        com.renvevan.stock.AppDriver.endProcess();
    }

    /**
     * Polls up to 200 × 25 ms while idling the main looper. It then asserts that exactly one
     * result arrived and removes it, so a later call waits for a new one and a duplicate reply
     * fails the test.
     */
    private BaseRes awaitResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, results.size());
        return results.remove(0);
    }

    @Test
    public void replyReachesHandlerAsItsClassAndKeepsTheSession() throws Exception {
        ProductListRes.requestProductList(collect);
        ProductListRes products = (ProductListRes) awaitResult();
        assertEquals(ErrorCode.SUCCESS.getValue(), products.error_code);
        assertEquals("T1", products.records.get(0).p_type);
        assertEquals("0.00", products.records.get(0).getDecimalFormat());

        // The app stored this session id after the first reply. The second request must send it
        // back, so the server still holds just one session.
        String session = App.getAppStore().getSessionId();
        assertTrue(server.store.sessions.containsKey(session));
        SystemStateRes.requestSystemState(collect);
        assertEquals("on", ((SystemStateRes) awaitResult()).state);
        assertEquals("the handed-out session is sent back", 1, server.store.sessions.size());
    }

    @Test
    public void serverErrorCodeReachesHandler() throws Exception {
        UpdatePathRes.UpdatePathReq req = new UpdatePathRes.UpdatePathReq();
        req.name = "no_such_file";
        UpdatePathRes.requestUpdatePath(req, collect);
        BaseRes res = awaitResult();
        assertEquals(PlatformServer.ERROR_BAD_REQUEST, res.error_code);
        assertNotNull(res.error_msg);
    }

    @Test
    public void serverDownGivesNullButCacheableTypeAnswersFromCache() throws Exception {
        AdListRes.AdQuery query = new AdListRes.AdQuery();
        query.type = "homepage_ad";
        AdListRes.requestAd(query, collect);
        assertEquals(2, ((AdListRes) awaitResult()).records.size());
        // The first request has cached the ad list reply. After the server stops, the same query
        // is answered from that cache with the same two records, while the system-state request
        // gives null.
        server.stop();

        AdListRes.requestAd(query, collect);
        assertEquals(2, ((AdListRes) awaitResult()).records.size());
        SystemStateRes.requestSystemState(collect);
        assertNull(awaitResult());
    }
}
