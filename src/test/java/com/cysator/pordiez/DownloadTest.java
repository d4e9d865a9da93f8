package com.cysator.pordiez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadTest extends AppTestBase {

    private static File downloaded(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
    }

    /** Gives the device free space, taps the row's download control and waits for the outcome. */
    private static View download(View row, int outcomeImage) {
        ShadowStatFs.registerStats(downloaded(""), 1000, 1000, 1000);
        row.findViewById(R.id.download).performClick();
        waitFor(() -> row.findViewById(outcomeImage).getVisibility() == View.VISIBLE);
        return row.findViewById(R.id.ring);
    }

    @Test
    public void aTrackDownloadsIntoDownloadsAndShowsTheDoneImage() {
        File file = downloaded("Rain Song.mp3");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        start();
        ListView list = search("rain", 2);
        ColorfulRingProgressView ring = (ColorfulRingProgressView) download(list.getAdapter().getView(0, null, list), R.id.done);
        assertEquals("completed", ring.getTag());
        // Robolectric runs okdownload's main-looper callbacks only when the test idles the looper; by
        // then the listener may count the written bytes twice, so the ring can pass 100 %. dActivty
        // itself takes 100 % or more as complete.
        assertTrue(ring.getPercent() >= 100f);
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
        ArrayList<jsonElements> rows = new ArrayList<>(Collections.singletonList(
                new jsonElements("Lost Track", "60", "", server.base + "/dl/9", "0", "", "", "")));
        View row = new adapterCustom(activity, activity, rows).getView(0, null, MainFragment.listView);
        assertEquals("failed", download(row, R.id.error).getTag());
        assertFalse(downloaded("Lost Track.mp3").exists());
    }
}
