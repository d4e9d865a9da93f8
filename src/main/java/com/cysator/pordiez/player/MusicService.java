/*
 * A started, never bound, service that acts on a single command: ACTION_CMD with a CMD_NAME extra
 * of CMD_PAUSE pauses the shared static PlayerFragment.mediaPlayer when it exists and is playing.
 * Every other intent, or a null one, is ignored.
 */
package com.cysator.pordiez.player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysator.pordiez.PlayerFragment;

/**
 * Takes commands from the rest of the app; CMD_PAUSE pauses the local player if it plays.
 */
public class MusicService extends Service {
    public static final String ACTION_CMD = "com.musicasses.ACTION_CMD";
    public static final String CMD_NAME = "CMD_NAME";
    public static final String CMD_PAUSE = "CMD_PAUSE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CMD.equals(intent.getAction())
                && CMD_PAUSE.equals(intent.getStringExtra(CMD_NAME))
                && PlayerFragment.mediaPlayer != null && PlayerFragment.mediaPlayer.isPlaying()) {
            PlayerFragment.mediaPlayer.pause();
        }
        // Not sticky: after a kill the system does not recreate the service unless start intents
        // are pending.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
