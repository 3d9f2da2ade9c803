/*
 * Fetches a VAST video ad on a background thread and hands the outcome to a callback. fetchVast
 * merges the SDK player, VAST and connection-type media settings with the caller's overrides into
 * the request, opens the video endpoint and passes the connection to parseResponse. parseResponse
 * reads one VAST document and calls itself on each wrapper's tag URL until a linear ad is found or
 * the remaining depth runs out. fetchVast then uses isAdAcceptable to reject ads that break the
 * request's constraints. maxWrapperDepth must be set by fetchVast before parseResponse runs,
 * because parseResponse compares the remaining depth with it to tell whether it is inside a
 * wrapper chain.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.DeviceInfoLoader;
import com.garrotor.advert.Logger;
import com.garrotor.advert.NetworkRequestRecord;
import com.garrotor.advert.R;
import com.garrotor.advert.VastConnectionFactory;
import com.garrotor.advert.VideoAdResponse;
import com.garrotor.advert.VideoAdResponseListener;
import com.garrotor.advert.config.VideoWifiSettings;
import com.garrotor.advert.config.PlayerSettings;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.config.VastSettings;
import com.garrotor.advert.config.VideoCellularSettings;
import com.garrotor.advert.internal.AdRequestInfo;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.reporting.NetworkStatisticsStore;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

/**
 * AsyncTask that performs the actual vast call and returns a VideoAdResponse
 */
class VastRequestTask extends AsyncTask<VideoAdRequest, Void, VideoAdResponse> {
    /**
     * Held weakly so the running task does not keep the Context alive; the request info, mime-type
     * and statistics steps check it for null and are skipped once it is gone.
     */
    private final WeakReference<Context> contextRef;
    private RequestOverrides overrides;
    /**
     * Replaced by the configured wrapper limit in fetchVast before any parsing. parseResponse
     * treats a remaining depth below this value as being inside a wrapper chain.
     */
    private int maxWrapperDepth = 5;
    /**
     * Cleared after the first delivery, so the listener is invoked at most once.
     */
    private VideoAdResponseListener resultCallback;

    /**
     * Optional values that take precedence over the player settings
     */
    static class RequestOverrides {
        /**
         * A null value means no override, so the value from the player settings is kept.
         */
        @Nullable Boolean autoPlayOverride;
        @Nullable Boolean audioOnStartOverride;
    }

    VastRequestTask(@NonNull Context context, @NonNull RequestOverrides overrides, @NonNull VideoAdResponseListener callback) {
        this.contextRef = new WeakReference<>(context);
        this.overrides = overrides;
        this.resultCallback = callback;
    }

    @Override
    protected VideoAdResponse doInBackground(VideoAdRequest... requests) {
        return fetchVast(requests);
    }

    protected VideoAdResponse fetchVast(VideoAdRequest... requests) {
        // Only the first request is used and any others are ignored. An empty argument list throws
        // here, outside the try block, so no response is built.
        final VideoAdRequest request = requests[0];
        Context context = contextRef.get();
        if (context != null) {
            AdRequestInfo adInfo = new AdRequestInfo();
            // Copies request and device data into the request info, but only while the Context is
            // still alive.
            adInfo.apply(request, context);

            if (AdvertUtils.shouldLogWarnings(context)) {
                DeviceInfoLoader deviceInfoLoader = DeviceInfoLoader.getInstance(context);
                if (deviceInfoLoader.limitAdTracking) {
                    Logger.d(context.getResources().getString(R.string.warning_lat_enabled));
                }
            }
        }

        SdkConfig sdkConfig = SdkAccessor.getSdkSettings();
        PlayerSettings options = sdkConfig.getPlayerSettings();
        VastSettings vastSettings = sdkConfig.getVastSettings();
        VideoWifiSettings videoWifiSettings = sdkConfig.getVideoWifiSettings();
        VideoCellularSettings videoCellularSettings = sdkConfig.getVideoCellularSettings();

        // The limit is also passed as the starting depth to parseResponse, so the top-level call
        // runs with a remaining depth equal to this field.
        maxWrapperDepth = vastSettings.getWrapperLimit();
        boolean autoPlay = options.isAutoPlay();
        boolean audioOnStart = options.isAudioOnStart();
        List<String> requiredElementsInline = vastSettings.getRequiredElementsInline();
        List<String> requiredElementsWrapper = vastSettings.getRequiredElementsWrapper();

        if (context != null) {
            List<String> mediaType = null;

            // Connection type 1 takes the media types from the video_wifi settings; 2 and -1 take
            // them from the video_cellular settings. Any other value adds no types, which later turns
            // off the type and bitrate check in isAdAcceptable.
            switch (AdvertUtils.getConnectionType(context)) {
                case 1:
                    mediaType = videoWifiSettings.getSupportedMediaTypes();
                    break;
                case -1:
                case 2:
                    mediaType = videoCellularSettings.getSupportedMediaTypes();
                    break;

                default:
                    break;
            }

            // Each non-empty type string is parsed and added to the request; empty entries are
            // skipped. Without a Context no types are added, which also turns off the media checks
            // in isAdAcceptable.
            if (mediaType != null && !mediaType.isEmpty()) {
                for (String mime : mediaType) {
                    if (!TextUtils.isEmpty(mime)) {
                        request.addMimeType(VastTypes.VideoMimeType.parseMimeType(mime));
                    }
                }
            }
        }
        
        // Overrides win over the player settings. For example, settings with autoPlay true and
        // autoPlayOverride false give false, both on the request and, later, on an accepted ad.
        if (overrides.autoPlayOverride != null) {
            autoPlay = overrides.autoPlayOverride;
        }

        if (overrides.audioOnStartOverride != null) {
            audioOnStart = overrides.audioOnStartOverride;
        }

        request.setAutoPlay(autoPlay);
        request.setAudioOnStart(audioOnStart);

        VideoAdResponse response = new VideoAdResponse();

        try {
            // A configured video base URL takes precedence; only a null value falls back to the
            // default endpoint, chosen by dev mode.
            String baseUrl = SdkAccessor.getSdkSettings().getBaseUrls().getVideoBaseUrl();
            if (baseUrl == null) {
                // no override defined, use the default endpoint
                baseUrl = AdvertUtils.isDevMode() ? "http://ads.example/vast" :
                        "https://ads.example/vast";
            }

            HttpURLConnection urlConnection =
                    VastConnectionFactory.create(request, baseUrl, new HttpConnector.ConnectionOptions(), contextRef.get());

            // The response object is threaded through the wrapper recursion and the returned
            // instance replaces the local one.
            response = parseResponse(urlConnection,
                                     new VastParser(requiredElementsInline, requiredElementsWrapper),
                                     response,
                                     maxWrapperDepth);
            VideoAd video = response.getVideoAd();
            // Status 0 is only set by parseResponse after it stores a VideoAd with a linear part
            // and a media file, so video is non-null inside this branch.
            if (response.getStatus() == 0) {

                // isAdAcceptable returns true when the ad breaks a requested constraint. In that
                // case error 200 is fired for the ad and the response becomes status 1 with error
                // type 0. Only ads that pass get the resolved autoplay and audio flags.
                if (isAdAcceptable(video, request)) {
                    TrackingFirer.fireError(video, 200);
                    response.setStatus(1);
                    response.setErrorType(0);
                } else {
                    // Apply the resolved player settings to the ad
                    video.setAllowAutoPlay(autoPlay);
                    video.setAllowAudioOnStart(audioOnStart);
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including failures while creating the connection, ends as status 1
            // with the exception message; the error type is left unchanged.
            String message = "VastResponse, e: " + e.getMessage();
            response.setStatus(1);
            response.setMessage(message);
        }

        return response;
    }

    /**
     * Accepts null so the finally block can call it after the wrapper path has already closed and
     * cleared the stream; close failures are ignored.
     */
    private void closeQuietly(@Nullable InputStream inputStream) {
         try {
             if (inputStream != null) {
                 inputStream.close();
             }
         } catch (IOException e) { }
    }

    private void disconnect(@Nullable HttpURLConnection urlConnection) {
        if (urlConnection != null) {
            urlConnection.disconnect();
        }
    }

    @VisibleForTesting
    boolean isAdAcceptable(@NonNull VideoAd video, @NonNull VideoAdRequest adRequest) {
        long videoDurationInMs = video.getLinear().getDuration();

        if (adRequest.getDuration() != null) {
            int durationInMs = adRequest.getDuration() * 1000;
            if (durationInMs > 0 && videoDurationInMs != durationInMs) {
                return true;
            }
        }

        int minDurationInMs = 0;
        if (adRequest.getMinDuration() != null) {
            minDurationInMs = adRequest.getMinDuration() * 1000;
        }

        int maxDurationInMs = 0;
        if (adRequest.getMaxDuration() != null) {
            maxDurationInMs = adRequest.getMaxDuration() * 1000;
        }

        // With both bounds set the ad must lie inside the range: min 15 and max 30 give 15000 to
        // 30000 ms, so a 45000 ms ad returns true.
        if (minDurationInMs > 0 && maxDurationInMs > 0) {
            if (videoDurationInMs > maxDurationInMs || videoDurationInMs < minDurationInMs) {
                return true;
            }
        }

        if (minDurationInMs > 0 && videoDurationInMs < minDurationInMs) {
            return true;
        }

        if (maxDurationInMs > 0 && videoDurationInMs > maxDurationInMs) {
            return true;
        }

        //Check the media type
        if (video.getLinear().getMediaFiles() != null) {
            // With no requested media types the type and bitrate checks are skipped. When types
            // are given, at least one file must match the type and at least one must match the
            // delivery type; these may be different files.
            List<Integer> passedValues = adRequest.getMimeTypes();
            // Mime types come from the connection-type settings added in fetchVast. For example,
            // when the request lists only one type and no media file parses to it, typeMatched
            // stays false and the method returns true.
            if (passedValues != null && !passedValues.isEmpty()) {
                //Check the type
                boolean typeMatched = false;
                for (MediaFile mf : video.getLinear().getMediaFiles()) {
                    int mimeType = VastTypes.VideoMimeType.parseMimeType(mf.getType());
                    if (passedValues.contains(mimeType)) {
                        typeMatched = true;
                        break;
                    }
                }
                //Check the delivery type
                boolean deliveryMatched = false;
                for (MediaFile mf : video.getLinear().getMediaFiles()) {
                    // Compares each file's delivery with the request's delivery type using ==.
                    if (mf.getDelivery() == adRequest.getDeliveryType()) {
                        deliveryMatched = true;
                        break;
                    }
                }
                if (!typeMatched || !deliveryMatched) {
                    return true;
                }
            }
        }

        //Check if the requested skippability doesn't match the skip offset of the response.
        SkipOffset skipOffset = video.getLinear().getSkipOffset();
        // The ad fails when the request asks for skipping but the ad has no set skip offset, or
        // when the request asks for no skipping but the offset is set. A request with skip true
        // and a null offset therefore returns true.
        boolean isSkipOffsetSet = skipOffset != null && skipOffset.isSet();
        boolean isVideoSkippable = (adRequest.isSkip() && !isSkipOffsetSet) ||
                !adRequest.isSkip() && isSkipOffsetSet;
        return (isVideoSkippable);
    }

    @VisibleForTesting
    VideoAdResponse parseResponse(@NonNull HttpURLConnection connection, @NonNull VastParser parser,
                                   @NonNull VideoAdResponse response, int currentWrapperDepth) {
        // A statistics record is created only when the statistics interval is positive, the
        // statistics module is enabled and the Context is alive; otherwise nothing is recorded.
        NetworkRequestRecord call = null;
        InputStream inputStream = null;
        HttpURLConnection curConnection = connection;

        try {
            // Nested so that a failure while setting up statistics never aborts the request
            // itself.
            try {
                SdkConfig sdkConfig = SdkAccessor.getSdkSettings();
                if (sdkConfig.getNetworkStatisticsIntervalConfig().getInterval() > 0
                        && sdkConfig.getSdkSettingsConfig().networkStatisticsModule.isEnabled()) {
                    String protocol = curConnection.getURL().getProtocol();
                    String scheme = protocol.startsWith("https") ? "https" : "http";

                    final Context context = contextRef.get();
                    if (context != null) {
                        call = new NetworkRequestRecord(scheme, NetworkRequestRecord.AdRequestType.ADCEL_VIDEO,
                                                      NetworkRequestRecord.getConnectionType(context));
                    }
                }
            } catch (Exception ge) {
                // statistics are optional, ignore failures
            }

            curConnection.setInstanceFollowRedirects(true);

            //Start the connection and check the response status
            int status = curConnection.getResponseCode();
            // tracking event to fire for this result, -1 for none
            int trackingCode = -1;
            // Any non-200 status skips parsing and gives status 1 with error type 3. No tracking
            // code is fired for it.
            if (status == HttpURLConnection.HTTP_OK) {
                //We can parse the response
                inputStream = curConnection.getInputStream();
                VastAds vastAds = parser.parse(inputStream);

                // A null parse result changes nothing in the response and fires no tracking. An
                // empty ad list fires 303 only inside a wrapper chain, where the remaining depth
                // is below maxWrapperDepth.
                if (vastAds != null) {
                    if (!vastAds.getAds().isEmpty()) {
                        //We got a response
                        VastAdUnit ad = vastAds.getAds().get(0);
                        if (ad.isActive()) {
                            //Create the VideoAd from the ad unit
                            VideoAd video = VastUtils.buildVideoAd(contextRef.get(), response.getVideoAd(), ad);
                            response.setVideoAd(video);
                            // A linear part without a media file leaves the status unchanged, so
                            // fetchVast does not treat the ad as a success.
                            if (video.getLinear() != null) {
                                //All the necessary info must exist to return a SUCCESS response
                                if (video.getMediaFile() != null) {
                                    response.setStatus(0);
                                }
                            } else if (ad.isWrapper()) {
                                // With a limit of 5 the top call starts at 5 and each hop
                                // decrements the depth. Five wrapper hops are followed, and a
                                // wrapper reached at depth 0 fires 302 instead.
                                if (currentWrapperDepth > 0) {
                                    //Wrapper response, follow it to the next VAST document
                                    String vastUrl = ((VastTagHolder) ad).getVastAdTagUri();
                                    // The current stream and connection are released before the
                                    // next one is opened, so only one is open at a time. Nulling
                                    // both stops the finally block from closing them again.
                                    closeQuietly(inputStream);
                                    inputStream = null;
                                    disconnect(connection);
                                    curConnection = null;

                                    HttpURLConnection wrapperConnection =
                                            HttpConnector.open(vastUrl, new HttpConnector.ConnectionOptions());
                                    currentWrapperDepth--;
                                    // The recursive call cleans up its own connection, fires its
                                    // own tracking and returns the response that continues up the
                                    // chain.
                                    response = parseResponse(wrapperConnection, parser, response, currentWrapperDepth);
                                } else {
                                    trackingCode = 302;
                                }
                            } else {
                                // An active ad that is neither linear nor a wrapper fires 201.
                                trackingCode = 201;
                            }
                        } else if (ad.isWrapper()) {
                            trackingCode = 300;
                        } else {
                            trackingCode = 400;
                        }
                    } else {
                        if (currentWrapperDepth < maxWrapperDepth) {
                            trackingCode = 303;
                        }
                    }
                }
            } else {
                String message = "Vast request was not successful, code: " + status;
                Logger.e(message);

                response.setStatus(1);
                response.setErrorType(3);
                response.setMessage(message);
            }

            //Report the tracking event for this result, if any
            if (trackingCode != -1) {
                // Tracking needs a VideoAd already in the response. For example, an inactive
                // top-level ad with no earlier VideoAd fires nothing.
                VideoAd video = response.getVideoAd();
                if (video != null) {
                    TrackingFirer.fireError(video, trackingCode);
                }
            }
        } catch (Throwable e) {
            String message = "Vast request exception, e: " + e.getMessage();
            response.setStatus(1);
            // SocketTimeoutException is an IOException, so timeouts also get error type 1.
            response.setErrorType(e instanceof IOException ? 1 : 2);
            response.setMessage(message);

            if (e instanceof SocketTimeoutException) {
                VideoAd video = response.getVideoAd();
                if (video != null) {
                    // A timeout fires 301 only inside a wrapper chain, and only when the response
                    // already holds a VideoAd.
                    if (currentWrapperDepth < maxWrapperDepth) {
                        TrackingFirer.fireError(video, 301);
                    }
                }
            }
        } finally {
            closeQuietly(inputStream);
            // curConnection is null after a wrapper hand-off, and disconnect ignores it then.
            disconnect(curConnection);

            if (call != null) {
                try {
                    // Finishes and stores the statistics record after the request; failures here
                    // are ignored and never change the response.
                    call.finish();

                    final Context context = contextRef.get();
                    if (context != null) {
                        NetworkStatisticsStore.recordResult(context, call);
                    }
                } catch (Exception ge) {}
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(@NonNull VideoAdResponse result) {
        // AsyncTask runs this on the main thread with the value returned by doInBackground.
        deliverResult(result);
    }

    protected void deliverResult(@NonNull VideoAdResponse result) {
        if (resultCallback != null) {
            resultCallback.onResponse(result);
            resultCallback = null;
        }
    }
}
