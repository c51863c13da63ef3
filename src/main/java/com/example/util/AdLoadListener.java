package com.example.util;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * The ad listener the screens subclass for their interstitials. It adds nothing to AdListener.
 */
public class AdLoadListener extends AdListener {

    /**
     * The context is not kept.
     */
    public AdLoadListener(Context context) {
    }
}
