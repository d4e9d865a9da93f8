/*
 * Base class for the Robolectric tests. Before each test it makes sure one local music server is
 * running and resets the app's static state. Its helpers drive the app the way a user does. start
 * must run before search, because search reads MainFragment's static views. waitFor alternates
 * advancing the main looper's clock with short real sleeps, so server answers and background tasks
 * can arrive while main-thread callbacks keep running.
 */
package com.cysator.pordiez;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import musicserver.MusicServer;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the music server stand-in and the app as its users start it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static MusicServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new MusicServer(Integer.getInteger("http.proxyPort"));
        }
        // The app keeps its state in statics, which outlive a test in Robolectric's sandbox.
        MainFragment.actionBarStatus = 0;
        MainFragment.searchResults = null;
        PlayerApplication.playing = 0;
        PlayerApplication.playingName = "";
        ExploreCache.jsonString = null;
        PlayerFragment.mediaPlayer = null;
    }

    protected static void stopServer() {
        server.stop();
        server = null;
    }

    /** Launches MainActivity and waits for the welcome call to store keyEntity. */
    protected MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // keyEntity is written only in asyncUrl's onPostExecute, which needs the main looper to
        // run.
        waitFor(() -> prefs().contains("keyEntity"));
        return activity;
    }

    /** Opens the search box from its menu icon, types the text and submits it. */
    protected ListView search(String text, int expectedRows) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        // The editable box is taken as the search view's first child.
        EditText box = (EditText) MainFragment.searchView.getChildAt(0);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = MainFragment.listView;
        // Needs exactly expectedRows rows. Fewer or more rows run the wait to its limit and fail.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == expectedRows);
        return list;
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(dex.getAppContext());
    }

    /** Runs the main looper for a while, for what must not happen. */
    protected static void settle() {
        waitFor(new BooleanSupplier() {
            int rounds;

            @Override
            public boolean getAsBoolean() {
                // Turns true on the 21st call, so settle runs 20 rounds: 2 s of looper clock (20 ×
                // 100 ms) and 0.5 s of real sleep (20 × 25 ms).
                return ++rounds > 20;
            }
        });
    }

    /** Runs the main looper, advancing its clock, until done holds (10 s of real time at most). */
    protected static void waitFor(BooleanSupplier done) {
        // 400 rounds × 25 ms sleep gives the 10 s limit, while the looper clock moves 40 s over
        // the same span.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop. A condition that turns true during the last round
        // still passes, and one never met fails the test.
        assertTrue(done.getAsBoolean());
    }
}
