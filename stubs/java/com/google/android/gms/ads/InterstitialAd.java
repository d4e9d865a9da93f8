// Ad stand-in (not the ad SDK): an interstitial that counts as loaded once asked to load and
// shows no ad; show() only counts how often it was asked.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private boolean loaded;
    private int shown;

    public InterstitialAd(Context context) {
    }

    /**
     * Loaded at once; the SDK loads asynchronously and may fail.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        shown++;
    }

    public int getShownCount() {
        return shown;
    }
}
