/*
 * Tests a result row's download control end to end. A tap downloads the row's URL into the public
 * Downloads folder. Each test then waits until the row shows its done image or its error image,
 * and checks the ring view's tag and the file on disk. Whether a written file counts as audio
 * depends on ShadowMediaMetadataRetriever metadata registered for its path in advance. Free space
 * comes from ShadowStatFs stats registered before each tap. The last test runs its own HTTP server
 * that changes the file between requests.
 */
package com.cysator.pordiez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadTest extends AppTestBase {

    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** A file in Downloads that, once written, reads as audio. */
    private static File playable(String name) {
        File file = downloaded(name);
        // Metadata is keyed by path, so it is registered before the download writes the file. A
        // file with none, like Night Drive in the second test, is expected to fail.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return file;
    }

    /** A result row, as the list shows it, for a track outside the catalogue. */
    private View row(String name, String url) {
        ArrayList<jsonElements> rows = new ArrayList<>(Collections.singletonList(
                new jsonElements(name, "60", "", url, "0", "", "", "")));
        // Built through its own adapter over a one-row list, so the track never appears in the
        // search results. The list view serves only as parent.
        return new adapterCustom(activity, activity, rows).getView(0, null, MainFragment.listView);
    }

    /** Gives the device free space, taps the row's download control and waits for the outcome. */
    private static View download(View row, int outcomeImage) {
        // Registers 1000 total, 1000 free and 1000 available blocks for the Downloads path.
        ShadowStatFs.registerStats(downloaded(""), 1000, 1000, 1000);
        row.findViewById(R.id.download).performClick();
        // Only the expected image counts. If the other outcome shows, the wait runs to its limit
        // and the test fails.
        waitFor(() -> row.findViewById(outcomeImage).getVisibility() == View.VISIBLE);
        return row.findViewById(R.id.ring);
    }

    @Test
    public void aTrackDownloadsIntoDownloadsAndShowsTheDoneImage() {
        File file = playable("Rain Song.mp3");
        start();
        ListView list = search("rain", 2);
        // search waits for two rows. The first is the track that lands as Rain Song.mp3, whose
        // metadata was registered above.
        ColorfulRingProgressView ring = (ColorfulRingProgressView) download(list.getAdapter().getView(0, null, list), R.id.done);
        assertEquals("completed", ring.getTag());
        // Robolectric runs okdownload's main-looper callbacks only when the test idles the looper; by
        // then the listener may count the written bytes twice, so the ring can pass 100 %. Downloader
        // itself takes 100 % or more as complete.
        assertTrue(ring.getPercent() >= 100f);
        // The finished file must hold all 4044 bytes.
        assertEquals(4044, file.length());
    }

    @Test
    public void aFileWithNoAudioFailsAndIsRemoved() {
        start();
        ListView list = search("night", 1);
        View ring = download(list.getAdapter().getView(0, null, list), R.id.error);
        assertEquals("failed", ring.getTag());
        assertFalse(downloaded("Night Drive.mp3").exists());
    }

    @Test
    public void aServerErrorFailsAfterRetriesAndLeavesNoFile() {
        start();
        // The server answers /dl/9 with an error, so the row ends as failed once the retries run
        // out.
        assertEquals("failed", download(row("Lost Track", server.base + "/dl/9"), R.id.error).getTag());
        assertFalse(downloaded("Lost Track.mp3").exists());
    }

    @Test
    public void aFileThatChangesOnTheServerIsFetchedAgainOnlyByTheLibrary() throws Exception {
        AtomicInteger bodies = new AtomicInteger();
        HttpServer changing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        changing.createContext("/", exchange -> {
            // okdownload asks for "bytes=0-0" first. The file changes between that answer and the
            // first full one, so okdownload itself downloads it again from the start.
            String range = exchange.getRequestHeaders().getFirst("Range");
            // A bytes=0-0 probe gets one byte (last = 0). Every other request gets all 4044 bytes
            // (last = 4043).
            int last = "bytes=0-0".equals(range) ? 0 : 4043;
            // Counts only ranged full-body requests. The probe and unranged requests are not
            // counted.
            if (range != null && last > 0) {
                bodies.incrementAndGet();
            }
            // Set after the count, so the probe carries v0 and every full answer carries v1. That
            // change is what makes okdownload start over.
            exchange.getResponseHeaders().set("ETag", bodies.get() == 0 ? "\"v0\"" : "\"v1\"");
            exchange.getResponseHeaders().set("Content-Range", "bytes 0-" + last + "/4044");
            // 206 for any request with a Range header, 200 otherwise. The body is last + 1 zero
            // bytes.
            exchange.sendResponseHeaders(range == null ? 200 : 206, last + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[last + 1]);
            } catch (IOException leftUnread) {
            }
        });
        changing.start();
        System.setProperty("http.nonProxyHosts", "127.0.0.1");
        try {
            playable("Changing.mp3");
            start();
            String url = "http://127.0.0.1:" + changing.getAddress().getPort() + "/changing.mp3";
            assertEquals("completed", download(row("Changing", url), R.id.done).getTag());
            // Two settles give any further fetch time to happen before counting. Exactly 2 bodies
            // means okdownload's own restart and no extra fetch by the app.
            settle();
            settle();
            assertEquals(2, bodies.get());
        } finally {
            System.clearProperty("http.nonProxyHosts");
            changing.stop(0);
        }
    }
}
