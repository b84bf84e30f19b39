/*
 * Exercises the CtDownloadManager singleton against a local HttpServer that serves byte arrays
 * from the files map, returning 404 for unknown paths. For /game.apk without a Range header the
 * handler writes the first half, flushes, then blocks on gate for up to five seconds. That gives
 * tests a fixed moment when exactly HALF bytes are on disk. A Range request is answered with 206
 * and the rest of the body. The receiver appends one event string per broadcast, and await idles
 * the main looper so they are delivered. Each test opens gate at its own point, and tearDown opens
 * it again so no handler stays blocked.
 */
package com.ct108.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.uc108.mobile.gamelibrary.download.task.EngineDownloadExtraTask;
import com.uc108.mobile.gamelibrary.util.EngineUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CtDownloadManagerTest {
    /**
     * 32 KiB; the game body is twice this, so the stalled reply stops exactly in the middle.
     */
    private static final int HALF = 32 * 1024;
    private final byte[] game = new byte[2 * HALF];
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * A count of one: a single countDown releases every stalled handler, and later await calls
     * return at once.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * The last Range header seen; written on a server thread and read by the test thread, hence
     * volatile.
     */
    private volatile String range;
    private HttpServer server;
    private String base;
    /**
     * The process-wide singleton keeps tasks across tests, so each test uses its own task id.
     */
    private final CtDownloadManager manager = CtDownloadManager.getInstance();
    private final DownloadBroadcastManager.CtDownloadBroadcastReceiver receiver =
            new DownloadBroadcastManager.CtDownloadBroadcastReceiver() {
                @Override
                public void onDownloadSuccessed(DownloadTask task) {
                    events.add("success " + task.getId());
                }

                @Override
                public void onDownloadFailed(DownloadTask task) {
                    events.add("failed " + task.getId());
                }

                @Override
                public void onDownloadPaused(DownloadTask task) {
                    // The finished size is part of the event so a test can wait for a pause at a
                    // given byte count.
                    events.add("paused " + task.getId() + " " + task.getDownloadFinishedSize());
                }

                @Override
                public void onDownloadCanceled(DownloadTask task) {
                    events.add("canceled " + task.getId());
                }
            };

    @Before
    public void setUp() throws Exception {
        // A fixed seed gives the same game bytes on every run.
        new java.util.Random(7).nextBytes(game);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            String asked = exchange.getRequestHeaders().getFirst("Range");
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else if (asked != null) {
                range = asked;
                // Keeps only the digits, so "bytes=32768-" gives 32768 and the reply sends bytes
                // 32768 to the end.
                int from = Integer.parseInt(asked.replaceAll("\\D", ""));
                exchange.sendResponseHeaders(206, body.length - from);
                exchange.getResponseBody().write(body, from, body.length - from);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                // Identity check: only the game array is split; any other body goes out whole with
                // a zero-second wait.
                int split = body == game ? HALF : body.length;
                exchange.getResponseBody().write(body, 0, split);
                exchange.getResponseBody().flush();
                try {
                    // Holds back the second half of the game until gate opens or five seconds
                    // pass.
                    gate.await(split < body.length ? 5 : 0, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                exchange.getResponseBody().write(body, split, body.length - split);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        files.put("/game.apk", game);
        manager.registerDownloadBroadcastReceiver(receiver);
    }

    @After
    public void tearDown() {
        gate.countDown();
        manager.unregisterDownloadBroadcastReceiver(receiver);
        server.stop(0);
    }

    /**
     * 400 tries 25 ms apart, about ten seconds, idling the main looper each time so posted
     * broadcasts run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns once the save file holds exactly HALF bytes, which with gate still closed is the
     * stall point of the first reply.
     */
    private File startAndWaitForHalf(String id) throws InterruptedException {
        manager.startDownload(id, base + "/game.apk");
        await(() -> manager.findDownloadTaskById(id).getDownloadSavePath() != null
                && new File(manager.findDownloadTaskById(id).getDownloadSavePath()).length() == HALF);
        return new File(manager.findDownloadTaskById(id).getDownloadSavePath());
    }

    @Test
    public void finishedDownloadIsSavedAndFoundAfterARestart() throws Exception {
        gate.countDown();
        manager.startDownload("ok", base + "/game.apk");
        await(() -> events.contains("success ok"));
        DownloadTask task = manager.findDownloadTaskById("ok");
        assertArrayEquals(game, Files.readAllBytes(new File(task.getDownloadSavePath()).toPath()));

        Constructor<CtDownloadManager> constructor = CtDownloadManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        CtDownloadManager restarted = constructor.newInstance();
        restarted.initDownloadMap();
        assertEquals(16, restarted.findDownloadTaskById("ok").getStatus());
    }

    @Test
    public void resumeAfterPauseAsksOnlyForTheMissingBytes() throws Exception {
        File file = startAndWaitForHalf("pause");
        manager.pauseDownload("pause");
        gate.countDown();
        assertEquals(4, manager.findDownloadTaskById("pause").getStatus());
        await(() -> events.contains("paused pause " + HALF));
        assertEquals(HALF, manager.getConfig().getProvider(manager).findDownloadTaskById("pause").getDownloadFinishedSize());
        manager.resumeDownload("pause");
        await(() -> events.contains("success pause"));
        assertEquals("bytes=" + HALF + "-", range);
        assertArrayEquals(game, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void resumeWhileDownloadingStopsTheRunningDownload() throws Exception {
        File file = startAndWaitForHalf("busy");
        manager.resumeDownload("busy");
        await(() -> events.contains("success busy"));
        gate.countDown();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, java.util.Collections.frequency(events, "success busy"));
        assertArrayEquals(game, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cancelRemovesTheFileAndTheRecord() throws Exception {
        File file = startAndWaitForHalf("cancel");
        manager.cancelDownload("cancel");
        await(() -> events.contains("canceled cancel"));
        gate.countDown();
        assertFalse(file.exists());
        assertNull(manager.findDownloadTaskById("cancel"));
        assertNull(manager.getConfig().getProvider(manager).findDownloadTaskById("cancel"));
    }

    @Test
    public void missingFileFails() throws Exception {
        manager.startDownload("missing", base + "/none.apk");
        await(() -> events.contains("failed missing") && manager.findDownloadTaskById("missing") == null);
    }

    @Test
    public void engineTaskLeavesTheLibraryAtTheEnginePath() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("libcocos2dlua.so"));
            out.write("engine".getBytes("UTF-8"));
        }
        files.put("/engine.zip", zip.toByteArray());
        files.put("/broken.zip", Arrays.copyOf(game, 100));
        manager.startDownload("engine", base + "/engine.zip", new EngineDownloadExtraTask());
        manager.startDownload("broken", base + "/broken.zip", new EngineDownloadExtraTask());
        await(() -> events.contains("success engine") && events.contains("failed broken"));
        assertEquals("engine", new String(Files.readAllBytes(new File(EngineUtils.getEngineSaveFilePath()).toPath()), "UTF-8"));
    }
}
