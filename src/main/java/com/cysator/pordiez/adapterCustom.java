/*
 * Builds the search-result rows and starts playback or a download from them. play writes shared
 * static state in PlayerApplication and MainFragment, then creates a PlayerApplication for the
 * track's URL. A download tap creates a Downloader that reports through the ring's tag.
 * showOutcome polls that tag on the main looper every 500 ms until it reads "completed" or
 * "failed", then swaps the ring for the matching image.
 */
package com.cysator.pordiez;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.timqi.sectorprogressview.ColorfulRingProgressView;

import java.util.ArrayList;

/**
 * The search result rows: name, duration, views, a play control and a download control whose ring
 * shows the download's progress, then the done or the error image.
 */
public class adapterCustom extends BaseAdapter {

    private Context context;
    private ArrayList<jsonElements> jsonArray;

    public adapterCustom(Context context, Activity activity, ArrayList<jsonElements> jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return jsonArray.size();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Rows are not recycled, so each keeps its own download state. */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final jsonElements element = jsonArray.get(position);
        View row = LayoutInflater.from(context).inflate(R.layout.row, parent, false);
        ((TextView) row.findViewById(R.id.name)).setText(element.name);
        ((TextView) row.findViewById(R.id.duration)).setText(secTohhmmss.secTohhmmssF(Integer.parseInt(element.durationString)));
        ((TextView) row.findViewById(R.id.views)).setText(element.views);
        final ColorfulRingProgressView ring = (ColorfulRingProgressView) row.findViewById(R.id.ring);
        final ImageView done = (ImageView) row.findViewById(R.id.done);
        final ImageView error = (ImageView) row.findViewById(R.id.error);
        row.findViewById(R.id.play).setOnClickListener(v -> play(context, element));
        row.findViewById(R.id.download).setOnClickListener(v -> {
            // Hiding the control means the row cannot start a second download.
            v.setVisibility(View.GONE);
            ring.setVisibility(View.VISIBLE);
            // Downloader starts its work in its constructor, so the instance does not need to be
            // kept.
            new Downloader(element.url, element.image, element.name + ".mp3", ring, done, error, context);
            // The constructor has already set the tag to "null" by now, so the first check finds
            // the download still running.
            showOutcome(ring, done, error);
        });
        return row;
    }

    /** Streams the track and shows it in MainFragment's player bar with the pause image. */
    static void play(Context context, jsonElements element) {
        // MainFragment's static views must already exist, because play uses textView and
        // playerConstraintLayout directly.
        PlayerApplication.playingName = element.name;
        PlayerApplication.playing = 1;
        MainFragment.textView.setText(element.name);
        ViewGroup.LayoutParams params = MainFragment.playerConstraintLayout.getLayoutParams();
        // WRAP_CONTENT makes the player bar take the height of its content.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        MainFragment.playerConstraintLayout.setLayoutParams(params);
        MainFragment.playPause.setBackground(context.getResources().getDrawable(R.drawable.mmermmerf));
        new PlayerApplication(element.url);
    }

    /** Watches the ring's tag until Downloader sets "completed" or "failed". */
    private static void showOutcome(final ColorfulRingProgressView ring, final ImageView done, final ImageView error) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // Comparing through the literal does not throw on a null tag or on the Integer task id
            // that Downloader stores while the download runs.
            if ("completed".equals(ring.getTag())) {
                ring.setVisibility(View.INVISIBLE);
                done.setVisibility(View.VISIBLE);
            } else if ("failed".equals(ring.getTag())) {
                ring.setVisibility(View.INVISIBLE);
                error.setVisibility(View.VISIBLE);
            } else {
                // Each pass schedules the next one, so each ring has only one check waiting at a
                // time.
                showOutcome(ring, done, error);
            }
        }, 500);
    }
}
