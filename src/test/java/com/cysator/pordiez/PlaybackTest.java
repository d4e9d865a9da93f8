/*
 * Tests streaming from search results through PlayerApplication's shared media player and
 * MainFragment's player bar. Tapping play shows a progress bar and vibrates. The shadow player
 * then prepares the URL registered for the track, and the bar shows the title and a drawable other
 * than playimg until the track ends or pauses. Pausing from the bar, a banner ad opening, or
 * leaving the screen all stop playback. Resuming and the ad both send MusicService its pause
 * command. The 10 000 ms media length lets a track end within waitFor's limit.
 */
package com.cysator.pordiez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import com.cysator.pordiez.player.MusicService;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PlaybackTest extends AppTestBase {

    /** Starts the app, lists the "rain" tracks, registers the first one's audio and plays it. */
    private void playFirstRainTrack() {
        start();
        ListView list = search("rain", 2);
        // /dl/1 is the stream of the first "rain" row. Without this registration the shadow player
        // can't prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "/dl/1"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        list.getAdapter().getView(0, null, list).findViewById(R.id.play).performClick();
    }

    private static int background(View view) {
        // Compares backgrounds by the drawable resource they were created from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void playStreamsTheTrackAndShowsItInThePlayerBar() {
        playFirstRainTrack();
        assertEquals(View.VISIBLE, MainFragment.progressBar.getVisibility());
        // A tap on play vibrates for 200 ms.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Vibrator.class)).getMilliseconds());
        waitFor(() -> PlayerApplication.mediaPlayer.isPlaying());
        assertEquals(View.INVISIBLE, MainFragment.progressBar.getVisibility());
        assertEquals("Rain Song", MainFragment.textView.getText().toString());
        assertEquals(R.drawable.mmermmerf, background(MainFragment.playPause));
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(PlayerApplication.mediaPlayer).getTheAudioStreamType());

        // With 10 000 ms of media and waitFor moving the clock 100 ms per round, the track ends
        // after about 100 rounds, and playing drops back to 0.
        waitFor(() -> PlayerApplication.playing == 0);
        assertEquals(R.drawable.playimg, background(MainFragment.playPause));
    }

    @Test
    public void aSourceThatCannotBeSetHidesTheProgressBar() {
        start();
        ListView list = search("rain", 2);
        // setDataSource throws for this URL, so the progress bar must already be hidden when the
        // click returns, with no looper run.
        ShadowMediaPlayer.addException(DataSource.toDataSource(server.base + "/dl/1"), new IOException("unreachable"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.play).performClick();
        assertEquals(View.INVISIBLE, MainFragment.progressBar.getVisibility());
    }

    @Test
    public void aFailingSourceIsTriedFourTimesInAll() {
        playFirstRainTrack();
        waitFor(() -> PlayerApplication.mediaPlayer.isPlaying());
        // Each of the first three errors makes the app build a new player. The fourth error keeps
        // the same one, so the source is tried four times in all.
        for (int attempt = 1; attempt <= 3; attempt++) {
            MediaPlayer failed = PlayerApplication.mediaPlayer;
            shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            assertNotSame(failed, PlayerApplication.mediaPlayer);
        }
        MediaPlayer last = PlayerApplication.mediaPlayer;
        shadowOf(last).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertSame(last, PlayerApplication.mediaPlayer);
    }

    @Test
    public void playerBarButtonPausesAndResumesTellingMusicServiceToPause() {
        playFirstRainTrack();
        // Waits until some of the track has played before pausing.
        waitFor(() -> PlayerApplication.mediaPlayer.getCurrentPosition() > 100);
        MainFragment.playPause.performClick();
        assertFalse(PlayerApplication.mediaPlayer.isPlaying());
        assertEquals(0, PlayerApplication.playing);
        assertEquals(R.drawable.playimg, background(MainFragment.playPause));

        // Drops earlier start intents, so the next one read is the pause sent on resume.
        shadowOf(activity.getApplication()).clearStartedServices();
        MainFragment.playPause.performClick();
        assertTrue(PlayerApplication.mediaPlayer.isPlaying());
        assertEquals(1, PlayerApplication.playing);
        assertEquals(R.drawable.mmermmerf, background(MainFragment.playPause));
        assertPauseSentToMusicService();
    }

    private void assertPauseSentToMusicService() {
        Intent command = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MusicService.class.getName(), command.getComponent().getClassName());
        assertEquals("CMD_PAUSE", command.getStringExtra("CMD_NAME"));
    }

    @Test
    public void adsLoadAtStartAndABannerOverlayPausesPlayback() {
        playFirstRainTrack();
        // Both interstitials are loaded by the time playback starts.
        assertTrue(Ads.mInterstitialAd.isLoaded());
        assertTrue(Ads.mInterstitialAdFlob.isLoaded());
        waitFor(() -> PlayerApplication.mediaPlayer.isPlaying());
        shadowOf(activity.getApplication()).clearStartedServices();
        ((AdView) activity.findViewById(R.id.adView)).getAdListener().onAdOpened();
        assertFalse(PlayerApplication.mediaPlayer.isPlaying());
        assertPauseSentToMusicService();
    }

    @Test
    public void leavingTheScreenPausesAndShowsThePlayImage() {
        playFirstRainTrack();
        waitFor(() -> PlayerApplication.mediaPlayer.isPlaying());
        // Moving the activity to paused, as leaving the screen does, pauses playback and switches
        // the bar back to playimg.
        controller.pause();
        assertFalse(PlayerApplication.mediaPlayer.isPlaying());
        assertEquals(R.drawable.playimg, background(MainFragment.playPause));
    }
}
