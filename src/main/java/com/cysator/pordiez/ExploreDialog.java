/*
 * Shows explore results as a dialog with a three-column grid. onCreateView inflates the layout,
 * attaches a GridLayoutManager, and starts an asyncUrleX task with the search URL prefix, handing
 * it the grid and the no-result image.
 */
package com.cysator.pordiez;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The explore dialog: the server's tracks by category in a grid, or the no-result image.
 */
public class ExploreDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explore, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        ImageView imageViewNoResult = (ImageView) view.findViewById(R.id.imageViewNoResult);
        // MainFragment's search prefix; asyncUrleX adds the explore word.
        new asyncUrleX(getContext(), getActivity(), recyclerView, null, imageViewNoResult)
                .execute(ServerUrls.searchPrefix);
        // The view is returned right away, before the request has finished, so the grid has no
        // adapter yet.
        return view;
    }
}
