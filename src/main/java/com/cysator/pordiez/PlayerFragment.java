/*
 * Lists the files in the public Downloads folder and plays the tapped one through one static
 * MediaPlayer. The playback state lives in static fields (files, positionStatic, mediaPlayer,
 * songName), so plservice can read and change it without holding this fragment. play loads the
 * file with prepareAsync, and the prepared listener starts it. play then starts plservice in the
 * foreground and asks it to refresh. The play button only sends a command to plservice.
 */
package com.cysator.pordiez;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.snatik.storage.Storage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayerFragment extends Fragment {
    private ProgressDialog pDialog;
    public static TextView songName;
    public ListView listView;
    public List<File> filesTmp;
    /**
     * Index into files, read and written by plservice. A value outside files makes plservice take
     * its IndexOutOfBounds path.
     */
    public static int positionStatic;
    /**
     * plservice replaces this list with a shortened copy when a track fails, so do not hold on to
     * an old reference.
     */
    public static List<File> files;
    String path;
    Button playbutton;
    Storage storage;
    Toolbar toolbar;
    public static MediaPlayer mediaPlayer;
    Context context;

    public PlayerFragment() {
        context = dex.getAppContext();
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_player, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The player outlives fragment instances. It is created, and given its listener, only
        // once, so later fragments reuse the same player and its start-on-prepared behaviour.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // Because play uses prepareAsync, this listener is what actually starts playback.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        }
        songName = (TextView) view.findViewById(R.id.songName);
        playbutton = (Button) view.findViewById(R.id.playbutton);
        // The button leaves mediaPlayer alone and only sends PLAY_ACTION to plservice.
        playbutton.setOnClickListener(v -> context.startService(command(plservice.Constants.ACTION.PLAY_ACTION)));

        // The Downloads folder's files; filesTmp keeps the listed order while plservice may drop
        // unreadable files from files.
        storage = new Storage(context);
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        filesTmp = storage.getFiles(path);
        // files and filesTmp start as the same list. plservice may later put a shortened copy in
        // files, and play resets it so the tapped position matches the listed row.
        files = filesTmp;
        List<String> names = new ArrayList<>();
        for (File file : filesTmp) {
            names.add(file.getName());
        }
        listView = (ListView) view.findViewById(R.id.listView);
        // The names are in filesTmp order, so a list position is also an index into filesTmp.
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, v, position, id) -> play(position));
        return view;
    }

    /** Plays the tapped file and has plservice show it in its notification. */
    private void play(int position) {
        files = filesTmp;
        positionStatic = position;
        try {
            // reset returns a player that already has a source to the idle state. Without it,
            // setDataSource throws IllegalStateException on the second tap.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(files.get(position).getPath());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // If the source cannot be set or prepared, plservice is not contacted for this tap.
            return;
        }
        // The foreground start is sent first and the UPDATE command second, as two separate
        // intents to the same service.
        ContextCompat.startForegroundService(context, command(plservice.Constants.ACTION.STARTFOREGROUND_ACTION));
        context.startService(command(plservice.Constants.ACTION.UPDATE));
    }

    private Intent command(String action) {
        return new Intent(context, plservice.class).setAction(action);
    }
}
