/*
 * Serves one HTML page from an in-process HttpServer and runs LinkPreviewTask against it. A latch
 * waits for whichever callback fires first. One test checks the parsed title, with its entity
 * decoded, the description meta tag, and an image path resolved against the page URL. The other
 * checks that an unknown path reports failure and an address without a scheme reports a malformed
 * URL. Each test gets a fresh server in setUp, which tearDown stops.
 */
package cn.altalor.rce.kit.share.linktask;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.altalor.rce.kit.share.model.Link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTaskTest {
    private HttpServer pages;
    /**
     * Scheme, host and the chosen port, with no trailing slash, so paths are appended straight
     * after it.
     */
    private String base;

    /** Records which callback ran. */
    private static class Result implements Callback {
        /**
         * A count of 1, so the first callback to fire releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        String outcome;
        Link link;

        @Override
        public void onMalformedUrl() {
            outcome = "malformed";
            done.countDown();
        }

        @Override
        public void onSuccess(Link linkData) {
            outcome = "success";
            link = linkData;
            done.countDown();
        }

        @Override
        public void onFailed() {
            outcome = "failed";
            done.countDown();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/news/a.html", exchange -> {
            // The page carries an &amp; entity in its title and a relative image path that climbs
            // one directory.
            byte[] body = ("<html><head><title>Old &amp; new</title>"
                    + "<meta name=\"description\" content=\"A short story\"></head>"
                    + "<body><img src=\"../img/cover.png\"></body></html>").getBytes(StandardCharsets.UTF_8);
            // Status 200 with the exact body length, so the response is sent with a fixed length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        pages.start();
        // The port is read only after binding, because the port that was asked for was 0.
        base = "http://127.0.0.1:" + pages.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        pages.stop(0);
    }

    private Result run(String url) throws InterruptedException {
        Result result = new Result();
        // The task does its work apart from this thread, so the test blocks on the latch.
        new LinkPreviewTask(RuntimeEnvironment.getApplication(), url, result).start();
        // Waits at most 5 seconds. If no callback has fired by then, await returns false and the
        // assertion fails.
        assertTrue(result.done.await(5, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void pageGivesTitleDescriptionAndResolvedImage() throws Exception {
        Result result = run(base + "/news/a.html");
        assertEquals("success", result.outcome);
        assertEquals("Old & new", result.link.getTitle());
        assertEquals("A short story", result.link.getDescription());
        // The page is at /news/a.html, so ../img/cover.png climbs from /news/ to the root and
        // gives base + /img/cover.png.
        assertEquals(base + "/img/cover.png", result.link.getImageUrl());
    }

    @Test
    public void missingPageFailsAndMalformedAddressIsReported() throws Exception {
        // No context matches /news/none.html, so the server answers 404, which the task reports
        // through onFailed.
        assertEquals("failed", run(base + "/news/none.html").outcome);
        assertEquals("malformed", run("no-scheme/page").outcome);
    }
}
