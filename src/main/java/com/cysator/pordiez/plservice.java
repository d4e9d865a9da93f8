/*
 * Runs a foreground service that keeps a media-control notification and drives the static player
 * state held in PlayerFragment (mediaPlayer, files, positionStatic, songName). Each command
 * arrives as an Intent action in onStartCommand. The start action builds the notification and
 * three button PendingIntents that send previous, play and next actions back to this same service.
 * Previous and next move positionStatic with wrap-around, load that file into the shared player
 * and refresh the notification, while play toggles pause and start. The start action has to be
 * handled first, since the rebuilt notification reuses the PendingIntents it stores.
 */
package com.cysator.pordiez;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class plservice extends Service {

    Intent playIntent;
    Intent nextIntent;
    Intent previousIntent;
    Intent updateIntent;
    /**
     * Set only by the start action; updateNotification reuses these four PendingIntents, so they
     * are still null if another action arrives before the start action.
     */
    PendingIntent pendingIntent;
    PendingIntent pplayIntent;
    PendingIntent pnextIntent;
    PendingIntent ppreviousIntent;
    Notification notification;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action is ignored, and returning START_NOT_STICKY means this start does
        // not ask the system to recreate the service.
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
            Log.i("musicplayer", "Received Start Foreground Intent ");

            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Tapping the notification body opens MainActivity in a fresh task, since the two
            // flags clear any task it already had.
            pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            previousIntent = new Intent(this, plservice.class);
            previousIntent.setAction(Constants.ACTION.PREV_ACTION);
            // All three service PendingIntents use request code 0, but their intents differ in
            // action, so the system keeps them apart instead of one replacing another.
            ppreviousIntent = PendingIntent.getService(this, 0, previousIntent, 0);

            playIntent = new Intent(this, plservice.class);
            playIntent.setAction(Constants.ACTION.PLAY_ACTION);
            pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);

            nextIntent = new Intent(this, plservice.class);
            nextIntent.setAction(Constants.ACTION.NEXT_ACTION);
            pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);

            notification = new NotificationCompat.Builder(this, "channel2")
                    .setContentTitle("Music Player")
                    .setTicker("EFEL Music Player")
                    .setContentText("My Music")
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .addAction(android.R.drawable.ic_media_previous, "Previous", ppreviousIntent)
                    .addAction(android.R.drawable.ic_media_play, "Play", pplayIntent)
                    .addAction(android.R.drawable.ic_media_next, "Next", pnextIntent)
                    .build();

            // Promotes the service to the foreground under id 101; updateNotification later posts
            // to the same id to change the displayed text.
            startForeground(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, notification);
        } else if (intent.getAction().equals(Constants.ACTION.PREV_ACTION)) {

            updateNotification(Constants.ACTION.PREV_ACTION);
            Log.i("musicplayer", "Clicked Previous");
        } else if (intent.getAction().equals(Constants.ACTION.PLAY_ACTION)) {
            try {
                // Toggles the shared player; any exception here is swallowed, leaving playback as
                // it was.
                if (PlayerFragment.mediaPlayer.isPlaying()) {
                    PlayerFragment.mediaPlayer.pause();
                } else {
                    PlayerFragment.mediaPlayer.start();
                }
            } catch (Exception ignored) {
            }

        } else if (intent.getAction().equals(Constants.ACTION.NEXT_ACTION)) {
            updateNotification(Constants.ACTION.NEXT_ACTION);
        } else if (intent.getAction().equals(Constants.ACTION.UPDATE)) {
            updateNotification(Constants.ACTION.UPDATE);
        } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
            Log.i("musicplayer", "Received Stop Foreground Intent");
            stopForeground(true);
            stopSelf();
        }

        // Every action that reaches this point, including stop, returns START_STICKY.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }

    /**
     * For NEXT_ACTION or PREV_ACTION, moves positionStatic, loads that track into the shared
     * player with prepareAsync, then rebuilds the notification titled with the track name; UPDATE
     * skips straight to the rebuild. A failed load returns early, so the notification is left as
     * it was.
     */
    public void updateNotification(String action) {

        if(!action.equals(Constants.ACTION.UPDATE)) {

            // Move to the next/previous track, wrapping around at either end of the list
            if(PlayerFragment.files.size() - 1 >= PlayerFragment.positionStatic + 1 && action.equals(Constants.ACTION.NEXT_ACTION)) {
                PlayerFragment.positionStatic += 1;
            } else if (PlayerFragment.positionStatic - 1 >= 0 &&  action.equals(Constants.ACTION.PREV_ACTION)) {
                PlayerFragment.positionStatic -= 1;
            } else if (PlayerFragment.positionStatic - 1 <= 0 && action.equals(Constants.ACTION.PREV_ACTION)) {
                // Reached only when positionStatic is 0 or below, so previous from the first track
                // goes to the last: with 5 files, 0 becomes 4.
                PlayerFragment.positionStatic = PlayerFragment.files.size() - 1;
            } else if (PlayerFragment.files.size() - 1 <= PlayerFragment.positionStatic + 1 && action.equals(Constants.ACTION.NEXT_ACTION)){
                // Reached only when positionStatic is the last index or beyond, so with 5 files,
                // next from 4 becomes 0.
                PlayerFragment.positionStatic = 0;
            }

            Log.i("musicplayer", "count = " + PlayerFragment.positionStatic);
            // Reset returns the player to its idle state, which setDataSource needs before it
            // accepts a new file.
            PlayerFragment.mediaPlayer.reset();
            try {
                PlayerFragment.mediaPlayer.setDataSource(PlayerFragment.files.get(PlayerFragment.positionStatic).getPath());
                PlayerFragment.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                PlayerFragment.mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // Skip the unreadable track and drop it from the list: the same action is sent again,
                // from the position that leads past the dropped track.
                int index = PlayerFragment.positionStatic;
                Intent intent = new Intent(this, plservice.class);
                intent.setAction(action);
                ContextCompat.startForegroundService(this, intent);
                List<File> filesTmp = new ArrayList<>(PlayerFragment.files);
                filesTmp.remove(index);
                PlayerFragment.files = filesTmp;
                // With files a, b, c and next failing on b at 1, the list becomes a, c and the
                // position 0, so the resent next lands on c at 1. For previous the position stays,
                // so the resent previous lands on the track before the dropped one.
                PlayerFragment.positionStatic = action.equals(Constants.ACTION.NEXT_ACTION) ? index - 1 : index;
                return;
            } catch (IndexOutOfBoundsException e) {
                // An out-of-range position sends a next action and drops the entry at that
                // position if it still exists; an empty list just returns.
                if (PlayerFragment.files.size() != 0) {
                    int index = PlayerFragment.positionStatic;
                    Intent intent = new Intent(this, plservice.class);
                    intent.setAction(Constants.ACTION.NEXT_ACTION);
                    ContextCompat.startForegroundService(this, intent);
                    List<File> filesTmp = new ArrayList<>(PlayerFragment.files);
                    // The position may lie past the end of a list that got shorter; nothing to drop then.
                    if (index >= 0 && index < filesTmp.size()) {
                        filesTmp.remove(index);
                    }
                    PlayerFragment.files = filesTmp;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        NotificationCompat.Builder mBuilder;
        String songN = "Music Player";

        if(PlayerFragment.files.size() > 0) {
            // File name without its extension
            songN = PlayerFragment.files.get(PlayerFragment.positionStatic).getName().substring(0, PlayerFragment.files.get(PlayerFragment.positionStatic).getName().length() - 4);
            // Also writes the name into the fragment's shared songName view.
            PlayerFragment.songName.setText(songN);
        }
        mBuilder = new NotificationCompat.Builder(this, "channel2")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(songN)
                .setContentText(songN)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_previous, "Previous", ppreviousIntent)
                .addAction(android.R.drawable.ic_media_play, "Play", pplayIntent)
                .addAction(android.R.drawable.ic_media_next, "Next", pnextIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);

        // The foreground notification's id, so this replaces it rather than adding a second one.
        notificationManager.notify(Constants.NOTIFICATION_ID.FOREGROUND_SERVICE, mBuilder.build());
    }
    /**
     * Holds the intent action strings matched in onStartCommand and the notification id shared by
     * startForeground and notify.
     */
    static class Constants {

        public interface ACTION {
            String MAIN_ACTION = "plservice.action.main";
            String PREV_ACTION = "plservice.action.prev";
            String PLAY_ACTION = "plservice.action.play";
            String NEXT_ACTION = "plservice.action.next";
            String STARTFOREGROUND_ACTION = "plservice.action.startforeground";
            String STOPFOREGROUND_ACTION = "plservice.action.stopforeground";
            String UPDATE = "plservice.action.update";
        }

        public interface NOTIFICATION_ID {
            int FOREGROUND_SERVICE = 101;
        }
    }
}
