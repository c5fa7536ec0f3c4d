// Stand-in for the ad service's interstitial: ads can't be had here and no network is used.
// A load succeeds at once; show() shows nothing and closes the ad at once, telling the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
