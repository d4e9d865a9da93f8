/*
 * Keeps app-wide ad state in static fields and sends a pause command to the music service.
 * showInter replaces both interstitials with new instances bound to the given context and starts
 * loading each one with a default request. It does not display anything, so callers must run it
 * before they read either field.
 */
package com.cysator.pordiez;

import android.content.Context;
import android.content.Intent;

import com.cysator.pordiez.player.MusicService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitials (mInterstitialAd for the way back from search, mInterstitialAdFlob for the
 * explore button) and the search count that MainFragment keeps: 1 in search mode, 0 after it.
 */
public class Ads {
    public static InterstitialAd mInterstitialAd;
    public static InterstitialAd mInterstitialAdFlob;
    public static int count = 0;

    public static void showInter(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAdFlob = new InterstitialAd(context);
        mInterstitialAdFlob.loadAd(new AdRequest.Builder().build());
    }

    /** Asks MusicService to pause the local player. */
    public static void stopMusicPlayer(Context context) {
        // The pause is sent as a command intent: ACTION_CMD plus a CMD_NAME extra. startService
        // starts MusicService if it is not running and hands it the intent.
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(MusicService.ACTION_CMD);
        intent.putExtra(MusicService.CMD_NAME, MusicService.CMD_PAUSE);
        context.startService(intent);
    }
}
