/*
 * Drives MainActivity under Robolectric through searching, suggestions, the toolbar's back arrow,
 * the navigation drawer, the rating dialog, the other menu items and recreation, checking what
 * each leaves on screen and in preferences. Every test calls start() first, then acts through
 * menus and views. It reads the outcome from the static fields MainFragment.searchView, listView
 * and searchResults and from Ads.mInterstitialAd, so the app and the tests share these. Results
 * come from the HTTP server held in server, whose catalogue fixes the expected names, counts and
 * durations. Answers arrive asynchronously, so checks that depend on them poll through waitFor or
 * run after settle.
 */
package com.cysator.pordiez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestBase {

    /**
     * MaterialSearchView adds its text box as child 0 and its suggestion list as child 1, and both
     * helpers depend on that order; a different order makes these casts throw ClassCastException.
     */
    private static EditText searchBox() {
        return (EditText) MainFragment.searchView.getChildAt(0);
    }

    private ListView suggestions() {
        return (ListView) MainFragment.searchView.getChildAt(1);
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.toolbar);
    }

    /**
     * An id missing from the row gives a NullPointerException, and an id on another kind of view
     * gives a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Searches "rain" expecting two rows, then checks row formatting: a duration under an hour
     * shows as minutes:seconds, one over an hour as hours:minutes:seconds, and views appear as
     * given. Search mode also widens the player bar from its start height of 1 to WRAP_CONTENT,
     * swaps the drawer icon for the back arrow and closes the search box.
     */
    @Test
    public void searchListsServerResultsShowsPlayerBarAndBackArrow() {
        start();
        ListView list = search("rain", 2);
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Rain Song", text(first, R.id.name));
        assertEquals("03:05", text(first, R.id.duration));
        assertEquals("1200", text(first, R.id.views));
        assertEquals("01:02:05", text(second, R.id.duration));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, activity.findViewById(R.id.constraintPlayer).getLayoutParams().height);
        assertEquals(R.drawable.backforward, shadowOf(toolbar().getNavigationIcon()).getCreatedFromResId());
        assertEquals(View.GONE, MainFragment.searchView.getVisibility());
    }

    /**
     * With the server stopped the search yields no rows, and a URL that answers with a WAV tone or
     * a 404 text, neither of them JSON, must leave the adapter empty.
     */
    @Test
    public void failedOrMalformedAnswersLeaveTheListEmpty() throws Exception {
        start();
        stopServer();
        search("rain", 0);
        assertTrue(MainFragment.searchResults.isEmpty());

        startServer();
        ArrayList<jsonElements> rows = new ArrayList<>();
        // Runs asyncUrl directly on an audio URL so that its parser gets a body that is not JSON.
        new asyncUrl(rows, MainFragment.listView, activity, activity).execute(server.base + "/audio/1.wav");
        // Compared by identity, so it waits until the static field holds this very list, not just
        // any empty one.
        waitFor(() -> MainFragment.searchResults == rows);
        assertEquals(0, MainFragment.listView.getAdapter().getCount());
    }

    /**
     * Suggestion text is matched by case-insensitive substring on the server, so "rai" gives two
     * names, "Rain Song" first, while keyEntity still holds its start value.
     */
    @Test
    public void suggestionsAreAskedForWithKeyEntity4AndPickingOneSearchesIt() {
        start();
        toolbar().getMenu().performIdentifierAction(R.id.search, 0);
        searchBox().setText("rai");
        waitFor(() -> suggestions().getAdapter() != null && suggestions().getAdapter().getCount() == 2);
        assertEquals("Rain Song", suggestions().getAdapter().getItem(0));
        // A null view with position 0 and id 0 picks the first suggestion; this closes the box and
        // runs a search for that name, which matches one row.
        suggestions().performItemClick(null, 0, 0);
        assertEquals(View.GONE, MainFragment.searchView.getVisibility());
        waitFor(() -> MainFragment.listView.getAdapter() != null && MainFragment.listView.getAdapter().getCount() == 1);
    }

    /**
     * Typing with keyEntity set to "2tr", and again with keyEntity removed, must both leave the
     * suggestion list without an adapter.
     */
    @Test
    public void noSuggestionsWithKeyEntity2OrUnset() {
        start();
        toolbar().getMenu().performIdentifierAction(R.id.search, 0);
        prefs().edit().putString("keyEntity", "2tr").commit();
        searchBox().setText("rai");
        prefs().edit().remove("keyEntity").commit();
        searchBox().setText("rain");
        settle();
        // A null adapter means setSuggestions was never called, since it is the only place
        // MaterialSearchView sets one.
        assertNull(suggestions().getAdapter());
    }

    /**
     * Home in search mode leaves it: the list empties, the menu icon returns, the player bar
     * shrinks back to height 1 and show() is called once on the interstitial. With
     * PlayerApplication.playing set to 1 the bar stays WRAP_CONTENT instead, and outside search
     * mode home opens the drawer.
     */
    @Test
    public void backArrowLeavesSearchModeElseOpensDrawer() {
        start();
        search("rain", 2);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(0, MainFragment.listView.getAdapter().getCount());
        assertEquals(R.drawable.ic_menu, shadowOf(toolbar().getNavigationIcon()).getCreatedFromResId());
        assertEquals(1, activity.findViewById(R.id.constraintPlayer).getLayoutParams().height);
        assertEquals(1, Ads.mInterstitialAd.getShownCount());

        PlayerApplication.playing = 1;
        search("night", 1);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, activity.findViewById(R.id.constraintPlayer).getLayoutParams().height);

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        slide(drawer, true);
    }

    /** Robolectric draws nothing, so the drawer's slide is moved on by hand. */
    private static void slide(DrawerLayout drawer, boolean open) {
        // DrawerLayout.computeScroll advances its settle animation one step, so each poll moves
        // the drawer on until it reaches the wanted state.
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    /**
     * Sharing from the drawer starts a chooser whose wrapped EXTRA_INTENT carries the
     * recommendation text, and the drawer closes afterwards; Rate Us then shows a dialog holding
     * rating_bar.
     */
    @Test
    public void drawerSharesAndOpensRatingThenCloses() {
        start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START);
        slide(drawer, true);
        nav.getMenu().performIdentifierAction(R.id.shareApp, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this music downloader application"));
        slide(drawer, false);

        nav.getMenu().performIdentifierAction(R.id.rateUs, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rating_bar) != null);
    }

    /**
     * Takes the latest dialog, so each call must open a fresh one, or it would act on a dialog
     * already dismissed.
     */
    private Dialog rate(float stars, int button) {
        toolbar().getMenu().performIdentifierAction(R.id.store, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating_bar)).setRating(stars);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /**
     * 3 stars with Rate only thanks the user and stores nothing, 5 stars with Cancel also stores
     * nothing, and 3.5 stars with Rate stores "1" under userRated and opens the market page, so
     * the cut lies above 3 and at most 3.5.
     */
    @Test
    public void ratingStoresAndOpensMarketFromThreeAndAHalfStars() {
        start();
        assertFalse(rate(3, R.id.rate).isShowing());
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("userRated", null));
        assertFalse(rate(5, R.id.cancel).isShowing());
        assertNull(prefs().getString("userRated", null));
        rate(3.5f, R.id.rate);
        assertEquals("1", prefs().getString(preferences.userRated, null));
        assertEquals("market://details?id=com.cysator.pordiez", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * rei only toasts; fpose asks in an AlertDialog whose positive button opens the system
     * downloads view and whose negative button just closes it.
     */
    @Test
    public void otherMenuItemsToastOrOfferTheDownloadsFolder() {
        start();
        toolbar().getMenu().performIdentifierAction(R.id.rei, 0);
        assertEquals("Aktif Değil", ShadowToast.getTextOfLatestToast());

        toolbar().getMenu().performIdentifierAction(R.id.fpose, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // no activity resolves, so the same button now takes the failure path and its toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        toolbar().getMenu().performIdentifierAction(R.id.fpose, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Something gone wrong. Please open the folder manually", ShadowToast.getTextOfLatestToast());

        toolbar().getMenu().performIdentifierAction(R.id.fpose, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Going to the player fragment and back, and recreating the activity, must both bring back the
     * two search results without showing any toast.
     */
    @Test
    public void resultListComesBackWhenTheViewIsRecreated() {
        start();
        search("rain", 2);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.player, 0);
        // Lets the pending fragment transaction run before the back stack is popped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertEquals(2, MainFragment.listView.getAdapter().getCount());

        controller.recreate();
        assertEquals(2, MainFragment.listView.getAdapter().getCount());
        assertNull(ShadowToast.getLatestToast());
    }
}
