/*
 * Tests the explore dialog opened by the floating button. Its task fetches a categorised track
 * list or reuses ExploreCache.jsonString. The dialog shows the tracks in a grid whose category
 * headers span three columns, or a no-result image when the answer can't be used. openExplore
 * finds the dialog through the fragment manager. viewAt binds grid positions by hand, so their
 * text and click handlers can be checked without a layout pass.
 */
package com.cysator.pordiez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class ExploreTest extends AppTestBase {

    /** Taps the floating button and returns the newest explore dialog's view once its task has ended. */
    private View openExplore() {
        activity.findViewById(R.id.fab).performClick();
        settle();
        View dialog = null;
        // Overwrites on every match, so the last dialog found wins. The second test's
        // assertNotSame relies on this.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ExploreDialog) {
                dialog = fragment.getView();
            }
        }
        assertNotNull(dialog);
        return dialog;
    }

    /** The view that the grid shows at a position, header or track, bound as the grid binds it. */
    private static View viewAt(RecyclerView grid, int position) {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Uses the view type the adapter reports for the position, so headers and tracks each get
        // their own layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String textAt(RecyclerView grid, int position) {
        View shown = viewAt(grid, position);
        View text = shown.findViewById(R.id.section_text);
        // Headers keep their text in section_text. For a track, the cast means the bound view
        // itself must be the TextView.
        return ((TextView) (text != null ? text : shown)).getText().toString();
    }

    @Test
    public void theFabShowsTracksUnderTheirCategoriesAndATapPlaysOne() {
        start();
        View dialog = openExplore();
        RecyclerView grid = dialog.findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter() != null);
        // Opening explore shows the mInterstitialAdFlob interstitial once.
        assertEquals(1, Ads.mInterstitialAdFlob.getShownCount());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.imageViewNoResult).getVisibility());
        // The fetched answer stays in the cache for later openings.
        assertNotNull(ExploreCache.jsonString);

        // Pop holds two tracks, Jazz none, Rock one: each header spans the grid's row.
        String[] shown = {"Pop", "Rain Song", "Summer Rain", "Jazz", "Rock", "Night Drive"};
        assertEquals(shown.length, grid.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        for (int position = 0; position < shown.length; position++) {
            assertEquals(shown[position], textAt(grid, position));
            boolean header = position == 0 || position == 3 || position == 4;
            assertEquals(header ? 3 : 1, spans.getSpanSize(position));
        }

        // Gives the /dl/3 stream 10 000 ms of media, so the shadow player can prepare and play it.
        // Position 5 is Night Drive.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.base + "/dl/3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        viewAt(grid, 5).performClick();
        waitFor(() -> PlayerApplication.mediaPlayer.isPlaying());
        assertEquals("Night Drive", MainFragment.textView.getText().toString());
    }

    @Test
    public void aMalformedAnswerOrNoServerShowsTheNoResultImage() {
        start();
        // A cached string that isn't JSON must lead to the no-result image and be cleared from the
        // cache.
        ExploreCache.jsonString = "not json";
        View dialog = openExplore();
        waitFor(() -> dialog.findViewById(R.id.imageViewNoResult).getVisibility() == View.VISIBLE);
        assertNull(ExploreCache.jsonString);

        // With no server and an empty cache, the new dialog shows the image and gets no adapter at
        // all.
        stopServer();
        View again = openExplore();
        assertNotSame(dialog, again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.imageViewNoResult).getVisibility());
        assertNull(((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter());
    }
}
