/*
 * Runs one VAST request as a VastRequestTask on the AsyncTask thread pool, applying the caller's
 * autoplay and audio overrides and, when the request has no location, the cached one. The response
 * comes back through onResponse and reaches the AdLoadListener as either a loaded ad or an error
 * code, after which the listener is dropped.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.VideoAdResponse;
import com.garrotor.advert.VideoAdResponseListener;
import com.garrotor.advert.location.LocationService;

class VideoAdLoader implements VideoAdResponseListener {

    private AdLoadListener callback;

    void loadAd(@NonNull Context context, @NonNull VideoAdRequest adRequest, @Nullable Boolean allowAutoPlay, @Nullable Boolean allowAudio, @NonNull AdLoadListener listener) {
        // Each call replaces the single callback; a result goes to whichever listener is current
        // and then clears it, so any later response finds none.
        callback = listener;
        VastRequestTask.RequestOverrides requestOverrides = new VastRequestTask.RequestOverrides();
        // Null means no override.
        requestOverrides.autoPlayOverride = allowAutoPlay;
        requestOverrides.audioOnStartOverride = allowAudio;
        // A location already on the request is kept; otherwise the cached one is used when there
        // is one.
        if (adRequest.getLocation() == null) {
            Location location = LocationService.getCachedLocation(context);
            if (location != null) {
                adRequest.setLocation(location);
            }
        }
        VastRequestTask task = new VastRequestTask(context, requestOverrides, this);
        // A task that cannot be run fails the load as any other failure (error type 2).
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adRequest);
        } catch (Throwable t) {
            VideoAdResponse failure = new VideoAdResponse();
            failure.setErrorType(2);
            notifyResult(failure);
        }
    }

    private void notifyResult(VideoAdResponse result) {
        // Status 0 delivers the ad; any other status delivers the error code.
        if (result.getStatus() == 0) {
            if (callback != null) {
                callback.onAdLoaded(result.getVideoAd());
            }
        } else {
            if (callback != null) {
                callback.onErrorCode(result.getErrorCode());
            }
        }
        clearCallback();
    }

    void clearCallback() {
        this.callback = null;
    }

    @Override
    public void onResponse(VideoAdResponse result) {
        notifyResult(result);
    }

}
