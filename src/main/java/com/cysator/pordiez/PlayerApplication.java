/*
 * Keeps one static MediaPlayer for the whole app, plus a playing flag and track name that
 * MainFragment reads to size its player bar. Creating an instance with a URL starts a track: it
 * shows MainFragment.progressBar, then playFunnySong releases the old player, builds a new one and
 * prepares it asynchronously. An error creates a new instance with a higher count, up to three
 * retries. MainFragment's static progressBar and vibrate must already be set, so its view must
 * have been created first.
 */
package com.cysator.pordiez;

import android.app.Application;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.IOException;

public class PlayerApplication extends Application{

    /**
     * Replaced by a new instance each time playFunnySong runs, so read this field fresh instead of
     * keeping a reference to it.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * 1 after the play button resumes playback and 0 after it pauses or a track completes;
     * MainFragment checks it to keep the player bar open.
     */
    public static int playing = 0;
    public static String playingName = "";
    public PlayerApplication(String url) {
        this.url = url;
            MainFragment.progressBar.setVisibility(View.VISIBLE);
            try {
                playFunnySong();
            }catch (Exception e){

            }
    }
    /**
     * Used by the error listener to carry the retry count into the next attempt.
     */
    public PlayerApplication(String url,int count) {
        this.url = url;
        this.count = count;
        MainFragment.progressBar.setVisibility(View.VISIBLE);

        try {
            playFunnySong();
        }catch (Exception e){

        }
    }

    private String url;
    /**
     * The number of failed attempts so far for this URL; it starts at 0 for a new track.
     */
    int count = 0;




    public static void stopM() {
        mediaPlayer.pause();


    }

    public static void startM() {
        mediaPlayer.start();
    }

    static
    {
        // Applies only to the first player, because playFunnySong replaces it without repeating
        // this call.
        if (Build.VERSION.SDK_INT >= 21)
        {
            mediaPlayer.setAudioSessionId(AudioManager.STREAM_MUSIC);
        }
    }


    /**
     * The old player is stopped if playing, then released and replaced, before the new source is
     * set. This needs MainFragment.vibrate to be set. prepareAsync returns at once; onPrepared
     * hides the progress bar and starts playback. A source that can't be set is not prepared, and
     * the progress bar is hidden.
     */
    public void playFunnySong(){


        MainFragment.vibrate.vibrate(200);

        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }

        // release frees the old player's native resources; the old object cannot be used
        // afterwards, so it is replaced at once.
        mediaPlayer.release();
        mediaPlayer = new MediaPlayer();


        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            MainFragment.progressBar.setVisibility(View.INVISIBLE);

        } catch (SecurityException e) {
            e.printStackTrace();
            MainFragment.progressBar.setVisibility(View.INVISIBLE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            MainFragment.progressBar.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
            MainFragment.progressBar.setVisibility(View.INVISIBLE);
        }

        Log.d("ContentValues", "onPrepared: " );
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playing = 0;
                try {
                    // Any exception while resetting the button, such as playPause not yet being
                    // set, is only logged.
                    MainFragment.playPause.setBackground(dex.getAppContext().getResources().getDrawable(R.drawable.playimg));
                }catch (Exception e){
                    Log.d("swswswsw", "onCompletion: eddedeed");
                }
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                MainFragment.progressBar.setVisibility(View.INVISIBLE);
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("mediaPlayer", "onError: " + what);
                // Retry playback up to three more times
                count += 1;
                // Counts 1, 2 and 3 start a new attempt, and at 4 retrying stops.
                if (count < 4) {
                    new PlayerApplication(url,count);
                }
                // Returning false makes MediaPlayer also call the completion listener, which
                // resets playing and the button icon after each error.
                return false;
            }
        });
    }

}
