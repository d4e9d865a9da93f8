package com.cysator.pordiez;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.snatik.storage.Storage;

import java.io.File;
import java.util.List;

public class zu1ceoshue0ng extends Fragment {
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

    public zu1ceoshue0ng() {
        context = dex.getAppContext();
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_player, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        return view;
    }
}
