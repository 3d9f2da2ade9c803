package com.garrotor.advert.vast;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.Logger;
import com.garrotor.advert.config.VideoWifiSettings;
import com.garrotor.advert.config.NetworkSettings;
import com.garrotor.advert.config.SdkConfig;
import com.garrotor.advert.config.VideoCellularSettings;
import com.garrotor.advert.internal.AdvertUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class VastUtils {

    /**
     * Retrieves a {@link Linear} object pertaining to a particular ad unit.
     *
     * @param adUnit Vast object representing one VAST element. This can be inline or a wrapper.
     * @return linear object that matches the criteria. Null if none of the Creatives matches the criteria.
     */
    @Nullable @VisibleForTesting
    static Linear selectLinear(VastAdUnit adUnit, boolean hasMediaFiles) {
        List<VastCreative> creatives = adUnit.getCreatives();
        Linear creative = null;

        if (creatives != null) {
            for (VastCreative current : creatives) {
                creative = current.getLinear();

                if (creative != null) {
                    if (hasMediaFiles) {
                        List<MediaFile> suitableFileList = creative.getMediaFiles();
                        if (suitableFileList == null || suitableFileList.isEmpty()) {
                            continue;
                        }
                    }
                    return creative;
                }
            }
        }

        return null;
    }

    /**
     * Joins items with a comma between them and no trailing comma, for example ["a","b"] gives
     * "a,b". An empty list gives "". A null list throws.
     */
    public static String joinWithCommas(List<String> strings) {

        StringBuilder sb = new StringBuilder();
        final int count = strings.size();
        for (int i = 0; i < count; i++) {

            sb.append(strings.get(i));
            if (i < count - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Processes a {@link VastAdUnit} object to prepare a {@link VideoAd} object for
     * use in the Ad SDK.
     *
     * @param context    The Android context object used for media file selection.
     * @param prevAd    An existing VideoAd object, when adding to a cumulative wrapper. May be
     *               {@code null} if there is no previous one.
     * @param adUnit   VastAdUnit object representing an ad unit. May be a wrapper or contain
     *               the actual ad data.
     *
     * @return The given VideoAd with the data added, or a new one if none has been provided.
     */
    @NonNull @VisibleForTesting
    static VideoAd buildVideoAd(@NonNull Context context, @Nullable VideoAd prevAd, @NonNull VastAdUnit adUnit) {
        // Wrappers build up onto the same VideoAd, so impressions and tracking from each level add
        // up in one place.
        VideoAd videoAd = prevAd != null ? prevAd : new VideoAd();
        videoAd.addImpressions(adUnit.getImpressions());
        videoAd.addErrorUrl(adUnit.getErrorUrl());

        // Media files are required only for inline units, because wrappers have none.
        Linear creative = selectLinear(adUnit, !adUnit.isWrapper());

        if (creative != null) {
            videoAd.addExtensions(adUnit.getExtensions());
            videoAd.addVideoClicks(creative.getVideoClicks());
            videoAd.addTrackings(creative.getTrackings());
            videoAd.addAdId(adUnit.getAdId());
            // Only an inline unit sets the Linear and picks a media file; a wrapper contributes
            // only tracking data.
            if (!adUnit.isWrapper()) {
                videoAd.setLinear(creative);

                MediaFile mediaFile = selectMediaFile(context, videoAd);

                if (mediaFile != null) {
                    videoAd.setMediaFile(mediaFile);
                }
            }
        }
        return videoAd;
    }

    /**
     * Selects an appropriate MediaFile object from a list, according to various criteria
     * such as the current network state.
     *
     * This method also fires a tracking event on ad error.
     *
     * @param context    The Android context object for network state detection
     * @param videoAd   The VideoAd object containing the MediaFiles
     *
     * @return  The selected {@link MediaFile} or {@code null} if none has been found
     */
    @Nullable @VisibleForTesting
    static MediaFile selectMediaFile(@NonNull Context context, @NonNull VideoAd videoAd) {
        SdkConfig config = SdkAccessor.getSdkSettings();
        Linear linear = videoAd.getLinear();

        // Works on a copy, so removing candidates leaves the Linear's own list unchanged. Note
        // that the scaling step below changes the shared MediaFile objects themselves.
        if (linear.getMediaFiles() != null && !linear.getMediaFiles().isEmpty()) {
            ArrayList<MediaFile> files = new ArrayList<>(linear.getMediaFiles());

            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            boolean isLandscape = screenWidth > screenHeight;

            for (MediaFile file: files) {
                if (file.isScalable()) {
                    // Scale small scalable files up to the screen, keeping their proportions
                    int width = file.getWidth();
                    int height = file.getHeight();
                    // Files where either dimension field is under 30 are scaled to fill the
                    // screen's long side in proportion. A file whose size is not known (0, or -1
                    // when absent) has no proportion and is left as it is.
                    if (width > 0 && height > 0 && (width < 30 || height < 30)) {
                        if (isLandscape) {
                            file.setWidth(screenWidth);
                            file.setHeight(screenWidth *height/width);
                        } else {
                            file.setHeight(screenHeight);
                            file.setWidth(screenHeight * width/height);
                        }
                    }
                }
            }

            for (MediaFile file: linear.getMediaFiles()) {

                // First check general restrictions
                if ((file.getDelivery() != VastTypes.DeliveryType.PROGRESSIVE) || !TextUtils.isEmpty(file.getApiFramework()) ||
                        (!file.isScalable() && ((file.getHeight() > screenHeight) || (file.getWidth() > screenWidth)))) {
                    files.remove(file);
                    continue;
                }

                // Now check media restrictions
                int connectionType = AdvertUtils.getConnectionType(context);
                // An unknown connection (-1) skips this check. Any type other than 1 or 2 rejects
                // the whole selection and returns null.
                if (connectionType != -1) {
                    switch (connectionType) {
                        case 1:
                            VideoWifiSettings wifiSettings = config.getVideoWifiSettings();
                            List<String> mediaTypes = wifiSettings.getSupportedMediaTypes();
                            int maxBitrate = wifiSettings.getMaxBitrate();

                            boolean hasErasedType = true;
                            for (String type: mediaTypes) {
                                if (file.getType().equalsIgnoreCase(type)) {
                                    hasErasedType = false;
                                }
                            }
                            if (hasErasedType || ((maxBitrate != 0) && (file.getBitrate() > maxBitrate))) {
                                files.remove(file);
                            }
                            // For type 1 the file is judged only by these bitrate settings, and
                            // the media-category check below is skipped.
                            continue;

                        case 2:
                            break;

                        default:
                            return null;
                    }
                }

                VideoCellularSettings settings = config.getVideoCellularSettings();
                List<String> types = settings.getSupportedMediaTypes();
                int max;
                switch (getMediaCategory(context)) {
                    // An unknown category (-1) uses the 3G limit. A max of 0, as for category 5,
                    // means no limit.
                    case -1:
                        max = settings.getMaxBitrate3g();
                        break;
                    case 0:
                        max = settings.getMaxBitrateSlow2g();
                        break;
                    case 1:
                        max = settings.getMaxBitrate2g();
                        break;
                    case 2:
                        max = settings.getMaxBitrateSlow3g();
                        break;
                    case 3:
                        max = settings.getMaxBitrate3g();
                        break;
                    case 4:
                        max = settings.getMaxBitrate4g();
                        break;
                    case 5:
                        max = 0;
                        break;
                    default:
                        return null;
                }

                boolean hasInobviousType = true;
                for (String type: types) {
                    if (file.getType().equalsIgnoreCase(type)) {
                        hasInobviousType = false;
                    }
                }
                if (hasInobviousType || ((max != 0) && (file.getBitrate() > max))) {
                    files.remove(file);
                }
            }

            // After sorting in ascending order, the last element is the largest. If none remain,
            // error 403 is fired and null is returned.
            if (!files.isEmpty()) {
                Collections.sort(files, new MediaFileComparator());
                return files.get(files.size() - 1);
            } else {
                TrackingFirer.fireError(videoAd, 403);
                return null;
            }
        }
        return null;
    }

    private static final class MediaFileComparator implements Comparator<MediaFile> {
        @Override
        public int compare(MediaFile o1, MediaFile o2) {
            return compareMediaFiles(o1, o2);
        }

        /**
         * Ordered by bitrate first. Ties are broken by width times height, computed by subtraction,
         * which can overflow for very large values.
         */
        public int compareMediaFiles(MediaFile mediaFile1, MediaFile mediaFile2) {
            if (mediaFile1.getBitrate() == mediaFile2.getBitrate()) {
                return (mediaFile1.getWidth() * mediaFile1.getHeight()) - (mediaFile2.getWidth() * mediaFile2.getHeight());
            }
            return mediaFile1.getBitrate() - mediaFile2.getBitrate();
        }
    }

    /**
     * Finds the media category of the device's current network in order to choose the best type
     * of media file.
     *
     * @param context   Android context
     * @return The category from 0 to 5, or -1 if not found.
     */
    private static int getMediaCategory(Context context) {
        // Checks the network lists from slowest to fastest and returns the first match, so a name
        // listed twice gets the lower category.
        NetworkSettings networkSettings = SdkAccessor.getSdkSettings().getNetworkSettings();
        AdvertUtils.NetworkInfo info = AdvertUtils.getNetworkInfo(context);

        if (networkSettings.getSlow2gNetworks() != null &&
                networkSettings.getSlow2gNetworks().contains(info.getNetworkName())) {
            return 0;
        }
        if (networkSettings.getTwoGNetworks() != null &&
                networkSettings.getTwoGNetworks().contains(info.getNetworkName())) {
            return 1;
        }
        if (networkSettings.getSlow3gNetworks() != null &&
                networkSettings.getSlow3gNetworks().contains(info.getNetworkName())) {
            return 2;
        }
        if (networkSettings.getThreeGNetworks() != null &&
                networkSettings.getThreeGNetworks().contains(info.getNetworkName())) {
            return 3;
        }
        if (networkSettings.getFourGNetworks() != null &&
                networkSettings.getFourGNetworks().contains(info.getNetworkName())) {
            return 4;
        }
        if (networkSettings.getFiveGNetworks() != null &&
                networkSettings.getFiveGNetworks().contains(info.getNetworkName())) {
            return 5;
        }
        return -1;
    }

    /**
     * Loads a VAST ad for the given request.
     *
     * @param context    The Android context
     * @param videoAdRequest    The dataset pertinent to the ad request
     * @param allowAutoPlay  Whether the ad may start playing automatically
     * @param allowAudioOnStart  Whether the ad may play audio on start
     * @param adLoadListener    A callback that reports success or error when trying to fetch and parse VAST ad content.
     */
    public static void requestVastAd(@NonNull Context context, @NonNull VideoAdRequest videoAdRequest,
                                     @Nullable Boolean allowAutoPlay, @Nullable Boolean allowAudioOnStart,
                                     @NonNull AdLoadListener adLoadListener) {
        VideoAdLoader loader = new VideoAdLoader();
        loader.loadAd(context, videoAdRequest, allowAutoPlay, allowAudioOnStart, adLoadListener);
    }

    /**
     * Formats a given time in milliseconds as a VAST ad duration string.
     * @param timeMillis    The time in milliseconds
     * @return  The formatted String, e.g. "00:00:10.349" for 10349 milliseconds
     */
    static String formatDuration(long timeMillis) {
        // The cast binds before the division, so values above the int range wrap around. Example:
        // 10349 ms gives 0 h, 0 min, 10 s, 349 ms.
        int hours = (int) timeMillis / 3600000;
        int minutes = (int) (timeMillis / 60000 - hours * 60);
        int seconds = (int) (timeMillis / 1000) % 60;
        int ms = (int) (timeMillis % 1000);

        return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, ms);
    }

    public static boolean isDeviceDurationSupported(int vastTagDuration) {
        return isDurationSupported(AdvertUtils.getAppContext(), vastTagDuration);
    }

    /**
     * Checks whether the video duration from a VAST tag is supported by the SDK.
     *
     * @param context  The current Android context; if {@code null}, the duration is not supported.
     * @param vastTagDuration  The video duration specified in the VAST tag.
     * @return {@code true} if the duration is supported, {@code false} otherwise.
     */
    public static boolean isDurationSupported(@Nullable Context context, int vastTagDuration) {
        // A null context always returns false, even if the duration is in the supported list.
        boolean deviceHasSupport = false;
        if (context != null) {
            SdkConfig settings = SdkAccessor.getSdkSettings();
            deviceHasSupport = settings.getDurationSettings().getSupportedDurations().contains(vastTagDuration);
        }
        if (!deviceHasSupport) {
            Logger.debug("The provided duration \"" + vastTagDuration + "\" is not supported by the Ad SDK.");
        }
        return deviceHasSupport;
    }
}
