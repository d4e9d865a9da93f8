// Ad stand-in (not the ad SDK): a request that carries nothing; the stand-ins show no ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
