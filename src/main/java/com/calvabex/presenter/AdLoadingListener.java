package com.calvabex.presenter;

import android.view.View;

import com.calvabex.ads.AdUtils;

/**
 * Hears when a step of the banner waterfall has loaded its ad.
 */
public interface AdLoadingListener {

    /**
     * @param adContainer the loaded ad's view
     * @param adDataHolder the ids the waterfall ran with
     */
    void onAdReady(View adContainer, AdUtils.AdDataHolder adDataHolder);
}
