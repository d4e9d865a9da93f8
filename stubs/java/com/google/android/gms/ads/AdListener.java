// Ad stand-in (not the ad SDK): the callbacks a banner calls; the stand-ins show no ad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
