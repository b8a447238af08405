/*
 * Unlike the Google Mobile Ads class, loadAd here takes no AdRequest and marks the ad loaded at
 * once.
 */
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain stand-in for the ad service's interstitial, which is not rebuilt here. It fetches no ad:
 * once loaded it reports loaded, and show() puts up a placeholder dialog in place of the ad.
 */
public class InterstitialAd {

    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        new AlertDialog.Builder(context).setMessage("Advertisement").setPositiveButton("Close", null).show();
    }
}
