/*
 * Binds the explore list to a grid of text cells. Each cell's root view is itself the TextView. A
 * tap hands the element to adapterCustom.play, which sets MainFragment's player bar and starts a
 * PlayerApplication with the element's URL.
 */
package com.cysator.pordiez;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The explore grid's tracks; a tap plays the track as a result row does.
 */
public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.SimpleViewHolder> {

    private Context context;
    private ArrayList<jsonElements> jsonArray;

    public SimpleAdapter(Context context, Activity activity, ArrayList<jsonElements> jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
    }

    static class SimpleViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        SimpleViewHolder(View view) {
            super(view);
            // The cast requires grid_item's root view to be a TextView. Any other root type throws
            // ClassCastException here.
            name = (TextView) view;
        }
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        final jsonElements element = jsonArray.get(position);
        holder.name.setText(element.name);
        // The listener is set again on every bind, so a recycled cell plays its current element,
        // not one it showed before.
        holder.itemView.setOnClickListener(v -> adapterCustom.play(context, element));
    }

    @Override
    public int getItemCount() {
        return jsonArray.size();
    }
}
