/*
 * Tests the local player, which plays files from the public Downloads folder. Taps and commands in
 * the app start plservice and MusicService, but Robolectric only records those start intents.
 * deliver replays them into one plservice controller per test and a fresh MusicService each time.
 * That shared controller keeps notification and foreground state across calls. PlayerFragment's
 * statics (mediaPlayer, files, songName) show what is playing.
 */
package com.cysator.pordiez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cysator.pordiez.player.MusicService;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class LocalPlayerTest extends AppTestBase {

    /**
     * Created once per test instance, so every delivered intent reaches the same service and the
     * same foreground notification.
     */
    private final ServiceController<plservice> notification = Robolectric.buildService(plservice.class).create();

    /** Alpha, Broken and Coda in the Downloads folder; the player can't read Broken. */
    private static void threeDownloads() throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        folder.mkdirs();
        for (String name : new String[] {"Alpha.mp3", "Broken.mp3", "Coda.mp3"}) {
            File file = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The content is never decoded as audio. The shadow player registrations below
                // decide what each path does.
                out.write(new byte[16]);
            }
            DataSource source = DataSource.toDataSource(file.getPath());
            if (name.startsWith("Broken")) {
                // Setting this path as a data source throws, which is what makes Broken unreadable
                // to the player.
                ShadowMediaPlayer.addException(source, new IOException("unreadable"));
            } else {
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
    }

    /** Starts the app and opens the local player from the drawer. */
    private ListView openPlayer() {
        start();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.player, 0);
        settle();
        return activity.findViewById(R.id.listView);
    }

    /** Hands the intents that the app sent to plservice and MusicService on to them. */
    private void deliver() {
        Intent intent;
        // Drains every start intent recorded so far, in order. Intents for other services are
        // dropped.
        while ((intent = shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(plservice.class.getName())) {
                notification.withIntent(intent).startCommand(0, 0);
            } else if (intent.getComponent().getClassName().equals(MusicService.class.getName())) {
                // A fresh MusicService for each intent is enough, since it holds no fields.
                Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 0);
            }
        }
    }

    private void send(String action) {
        activity.startService(new Intent(activity, plservice.class).setAction(action));
        deliver();
    }

    private String title() {
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Service.NOTIFICATION_SERVICE))
                .getNotification(plservice.Constants.NOTIFICATION_ID.FOREGROUND_SERVICE);
        return shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void aTappedDownloadPlaysInTheForegroundAndTheNotificationOpensThePlayer() throws IOException {
        threeDownloads();
        ListView list = openPlayer();
        assertEquals(3, list.getAdapter().getCount());
        // Entries are file names with their extension, and Alpha comes first.
        assertEquals("Alpha.mp3", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        deliver();
        waitFor(() -> PlayerFragment.mediaPlayer.isPlaying());
        assertEquals("Alpha", PlayerFragment.songName.getText().toString());
        // The shown title drops the .mp3 extension, both in the fragment and in the notification.
        assertEquals("Alpha", title());

        activity.findViewById(R.id.playbutton).performClick();
        deliver();
        assertFalse(PlayerFragment.mediaPlayer.isPlaying());
        // Resumes through the service instead of the button.
        send(plservice.Constants.ACTION.PLAY_ACTION);
        assertTrue(PlayerFragment.mediaPlayer.isPlaying());

        Notification foreground = shadowOf(notification.get()).getLastForegroundNotification();
        Intent opens = shadowOf(foreground.contentIntent).getSavedIntent();
        // Launching MainActivity with the notification's content intent must land on
        // PlayerFragment.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, opens).setup().get();
        Fragment shown = reopened.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof PlayerFragment);

        // Stopping foreground also makes plservice stop itself.
        send(plservice.Constants.ACTION.STOPFOREGROUND_ACTION);
        assertTrue(shadowOf(notification.get()).isForegroundStopped());
        assertTrue(shadowOf(notification.get()).isStoppedBySelf());
    }

    @Test
    public void nextAndPreviousWrapAndSkipAndDropAnUnreadableFile() throws IOException {
        threeDownloads();
        shadowOf(openPlayer()).performItemClick(0);
        deliver();

        // From Alpha, next reaches Broken, can't read it, moves on to Coda and drops Broken from
        // files (3 files to 2).
        send(plservice.Constants.ACTION.NEXT_ACTION);
        assertEquals("Coda", title());
        assertEquals(2, PlayerFragment.files.size());
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(PlayerFragment.mediaPlayer).getTheAudioStreamType());
        send(plservice.Constants.ACTION.NEXT_ACTION);
        // Next from the last file wraps round to the first.
        assertEquals("Alpha", title());
        send(plservice.Constants.ACTION.PREV_ACTION);
        // Previous from the first file wraps round to the last, and the fragment's title follows.
        assertEquals("Coda", title());
        assertEquals("Coda", PlayerFragment.songName.getText().toString());
        waitFor(() -> PlayerFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void previousPastTheEndOfAListThatGotShorterStartsAgainFromTheFirstFile() throws IOException {
        threeDownloads();
        // Plays Coda at index 2. The folder then shrinks to Coda alone, and reopening the player
        // reloads the list with one file.
        shadowOf(openPlayer()).performItemClick(2);
        deliver();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        new File(folder, "Alpha.mp3").delete();
        new File(folder, "Broken.mp3").delete();
        openPlayer();

        // Previous now starts from an index past the end of the one-file list. The player starts
        // again from index 0, which is Coda.
        send(plservice.Constants.ACTION.PREV_ACTION);
        assertEquals("Coda", title());
        waitFor(() -> PlayerFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void anUnreadableFileTappedPlaysNothingAndAnEmptyFolderKeepsTheTitle() throws IOException {
        threeDownloads();
        shadowOf(openPlayer()).performItemClick(1);
        // Tapping Broken starts no service, and the title keeps its default text.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        assertEquals("Music Player", PlayerFragment.songName.getText().toString());

        for (File file : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()) {
            file.delete();
        }
        ListView empty = openPlayer();
        assertEquals(0, empty.getAdapter().getCount());
        // Starting foreground and updating with no files must leave the notification title at
        // "Music Player".
        send(plservice.Constants.ACTION.STARTFOREGROUND_ACTION);
        send(plservice.Constants.ACTION.UPDATE);
        assertEquals("Music Player", title());
    }

    @Test
    public void musicServicePauseCommandPausesTheLocalPlayer() throws IOException {
        threeDownloads();
        shadowOf(openPlayer()).performItemClick(2);
        deliver();
        waitFor(() -> PlayerFragment.mediaPlayer.isPlaying());
        // Ads.stopMusicPlayer sends the MusicService pause command, which deliver hands to a new
        // MusicService.
        Ads.stopMusicPlayer(activity);
        deliver();
        assertFalse(PlayerFragment.mediaPlayer.isPlaying());
    }
}
