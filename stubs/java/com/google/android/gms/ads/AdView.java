// Stand-in for Google Mobile Ads' AdView: a banner slot that never receives an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner view for layouts. No ad network is served, so a load request is accepted and never
 * filled: the listener's loaded callback {@link AdListener#onAdLoaded()} is never called and the
 * view stays as its caller left it.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepts the request; with no ad network there is never a fill to report. */
    public void loadAd(AdRequest request) {
        // Intentionally no callback: an unfilled request reports nothing.
    }

    /** With no fill to report, the listener is not kept. */
    public void setAdListener(AdListener listener) {
    }
}
