/*
 * Drives the downloader feature against a local HTTP server on a free loopback port. It checks the
 * concurrency limit, the progress report, cancellation, credentials and cookies, and image
 * conversion. The server records each request's path, Authorization and Cookie headers in seen and
 * sets a numbered visit cookie. It serves /slow paths in two halves, holding back the second half
 * until the release latch opens. Each test requests downloads through CoreActivity, then polls
 * with waitFor while idling the main looper so results posted from background work are delivered.
 */
package com.zenvira.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Written by server threads and read by the test thread, hence a copy-on-write list; each
     * request adds path, Authorization and Cookie, with null for a header that is absent.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * Holds every /slow response at its halfway point until counted down once; stopServer also
     * counts it down so no handler thread stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private File dir;

    @Before
    public void startServer() throws Exception {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets other requests be served while a /slow handler waits on the latch.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath(), auth = ex.getRequestHeaders().getFirst("Authorization");
            seen.add(path + " " + auth + " " + ex.getRequestHeaders().getFirst("Cookie"));
            ex.getResponseHeaders().add("Set-Cookie", "visit=" + seen.size());
            ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"game\"");
            // /missing gives 404, /secret without an Authorization header gives 401, and
            // everything else gives 200.
            int code = path.equals("/missing") ? 404 : path.equals("/secret") && auth == null ? 401 : 200;
            // Error responses have no body; /slow paths get 100000 zero bytes, /photo gets the
            // JPEG, and any other path gets its own text.
            byte[] body = code != 200 ? new byte[0] : path.startsWith("/slow") ? new byte[100000] : path.equals("/photo") ? photo.toByteArray() : path.getBytes();
            // A length of -1 tells HttpServer there is no body; otherwise the exact length is
            // declared.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            boolean slow = body.length == 100000; // sends half, then waits for release
            try (OutputStream out = ex.getResponseBody()) {
                if (slow) {
                    out.write(body, 0, 50000);
                    out.flush();
                    release.await();
                }
                out.write(body, slow ? 50000 : 0, slow ? 50000 : body.length);
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // initApp is called with downloader, and downloaded files go under the app's external
        // files folder.
        dir = AppRun.start("", "downloader").getExternalFilesDir(null);
    }

    @After
    public void stopServer() {
        release.countDown();
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for at most 10 s, failing with timed out, and idles the main looper on
        // each pass so callbacks posted to it run.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppRun.idle();
        }
        // Gives background work one last 50 ms and then runs anything it posted.
        Thread.sleep(50);
        AppRun.idle();
    }

    private File file(String name) {
        return new File(dir, name);
    }

    private void fetch(String url, String name) throws InterruptedException {
        CoreActivity.requestDownload(url, file(name).getPath());
        waitFor(() -> !CoreActivity.isDownloading());
    }

    @Test
    public void twoDownloadsRunAtOnceAndTheRestWait() throws Exception {
        String lines = "";
        for (int i = 1; i <= 3; i++) {
            CoreActivity.requestDownload(base + "/slow" + i, file("s" + i).getPath());
            lines += "%s," + base + "/slow" + i + "\n";
        }
        // Queuing downloads is expected to flag an update for the game.
        assertTrue(CoreActivity.isDownloadUpdated());
        // Two lines are expected halfway at 0,50,0 while the third waits at 0,0,0, because only
        // two downloads run at once; accordingly, only two requests reach the server.
        String running = String.format(lines, "0,50,0", "0,50,0", "0,0,0");
        waitFor(() -> CoreActivity.getDownloads().equals(running));
        assertEquals(2, seen.size());
        // A running download writes to name.temp, and the final name appears only when it
        // completes.
        assertTrue(CoreActivity.isDownloading() && file("s1.temp").exists() && !file("s1").exists());

        release.countDown();
        waitFor(() -> seen.size() == 3 && !CoreActivity.isDownloading());
        assertTrue(CoreActivity.isDownloadUpdated());
        assertEquals(String.format(lines, "200,100,1", "200,100,1", "200,100,1"), CoreActivity.getDownloads());
        assertEquals(100000, file("s3").length());
        assertFalse(file("s3.temp").exists());
    }

    @Test
    public void notFoundEndsWithItsStatusAndNoFile() throws Exception {
        fetch(base + "/missing", "m");
        // A 404 ends with its status first and leaves neither the final file nor the .temp file.
        assertEquals("404,1,1," + base + "/missing\n", CoreActivity.getDownloads());
        assertFalse(file("m").exists() || file("m.temp").exists());
    }

    @Test
    public void resetCancelsAndForgetsSoTheFileCanBeAskedAgain() throws Exception {
        CoreActivity.requestDownload(base + "/slow", file("s").getPath());
        waitFor(() -> CoreActivity.getDownloads().startsWith("0,50,"));
        // Reset drops the entry from the list at once; the .temp file is expected to go once the
        // held response is released.
        CoreActivity.resetDownload(base + "/slow");
        assertEquals("", CoreActivity.getDownloads());
        release.countDown();
        waitFor(() -> !file("s.temp").exists());
        assertFalse(file("s").exists());

        // The forgotten URL can be requested again and completes in full.
        fetch(base + "/slow", "s");
        assertEquals(100000, file("s").length());
    }

    @Test
    public void urlCredentialsAreSentWhenAskedAndCleanupDropsTheServersCookies() throws Exception {
        // The user and password from the URL are sent only after the 401 challenge, so /secret is
        // requested twice, the second time with a Basic header and the first visit cookie.
        fetch(base.replace("//", "//joe:pw@") + "/secret", "secret");
        fetch(base + "/next", "next");
        // cleanupCookies drops the visit cookie, so the /last request carries none.
        CoreActivity.cleanupCookies();
        fetch(base + "/last", "last");
        assertEquals(List.of("/secret null null", "/secret Basic am9lOnB3 visit=1"), seen.subList(0, 2));
        assertTrue(seen.get(2).endsWith(" visit=2") && seen.get(3).endsWith(" null"));
        assertEquals("/secret", Files.readString(file("secret").toPath()));

        fetch(base.replace("//", "//joe:pw@") + "/open", "open");
        fetch(base.replace("127.0.0.1", "localhost") + "/secret", "other");
        assertFalse(file("other").exists());
    }

    @Test
    public void requestImageSavesPngAndThumbnailAndTellsTheGame() throws Exception {
        DownloadManager downloader = (DownloadManager) AppRun.getStatic("downloader");
        // Downloads the JPEG, writes it as a PNG plus a 16 px thumbnail, then dispatches the named
        // custom event to the game.
        downloader.requestImage(base + "/photo", file("large.png").getPath(), file("small.png").getPath(), 16, "photoReady");
        waitFor(() -> ShadowCoreActivity.events.contains("dispatchCustomEvent:photoReady"));

        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG.
        assertEquals("PNG", new String(Files.readAllBytes(file("large.png").toPath()), 1, 3));
        BufferedImage thumbnail = ImageIO.read(file("small.png"));
        // The 40x30 photo is expected to give a thumbnail of 16 on both sides.
        assertEquals("16x16", thumbnail.getWidth() + "x" + thumbnail.getHeight());
    }
}
