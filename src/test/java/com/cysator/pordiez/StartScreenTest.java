/*
 * Checks the screen right after start(): the drawer icon on the toolbar, a search icon, the player
 * bar collapsed to a height of 1, a visible banner and keyEntity stored as "4tr".
 */
package com.cysator.pordiez;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

public class StartScreenTest extends AppTestBase {

    @Test
    public void startScreenShowsToolbarHidesPlayerBarAndStoresKeyEntity() {
        start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(R.drawable.ic_menu, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        assertNotNull(toolbar.getMenu().findItem(R.id.search).getIcon());
        assertEquals(1, activity.findViewById(R.id.constraintPlayer).getLayoutParams().height);
        assertTrue(activity.findViewById(R.id.adView).isShown());
        assertEquals("4tr", prefs().getString("keyEntity", "null"));
    }
}
