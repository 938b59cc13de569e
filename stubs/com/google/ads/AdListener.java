// Stand-in for the old Google ads SDK (an ad service, not rebuilt here): the listener of an AdView.
package com.google.ads;

public interface AdListener {
    /** An ad came. */
    void onReceiveAd();

    /** No ad came. */
    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
