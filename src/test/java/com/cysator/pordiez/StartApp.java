/*
 * Prints the start screen's state instead of asserting it, so the test fails only when start() or
 * a lookup throws; StartScreenTest asserts the same facts.
 */
package com.cysator.pordiez;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

/**
 * The app's start (README): the music server stand-in up, MainActivity launched under
 * Robolectric, and what the start screen shows printed.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start_screen() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        View adView = activity.findViewById(R.id.adView);
        StringBuilder menu = new StringBuilder();
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            menu.append(' ').append(toolbar.getMenu().getItem(i).getTitle());
        }
        System.out.println("== start screen ==");
        // The icon is known only by the resource it was created from, through Robolectric's
        // drawable shadow; anything but ic_menu prints "other".
        System.out.println("toolbar home icon: " + (shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId() == R.drawable.ic_menu ? "drawer (ic_menu)" : "other"));
        System.out.println("toolbar search icon shown: " + (toolbar.getMenu().findItem(R.id.search).getIcon() != null));
        System.out.println("menu:" + menu);
        System.out.println("player bar height: " + activity.findViewById(R.id.constraintPlayer).getLayoutParams().height + " px");
        System.out.println("banner: " + adView.getClass().getName() + (adView.isShown() ? " shown" : " hidden"));
        // "null" is only the default passed here, printed when no keyEntity is stored.
        System.out.println("keyEntity stored: " + prefs().getString("keyEntity", "null"));
    }
}
