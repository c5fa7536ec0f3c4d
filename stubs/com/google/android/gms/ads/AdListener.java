// Stand-in for the ad service's listener: ads can't be had here. Only what MainActivity calls.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
