/*
 * Holds the MOAT and IAS toggles, the ad-session flags, the display and video viewability flags,
 * and the MOAT video tracking keys, all read once from JSON in parseConfig. Each key has a fixed
 * default for when it is missing. Every boolean defaults to true except adSessionOptimization,
 * which defaults to false. equals and hashCode compare the same eleven fields.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Settings defining MOAT behaviour and parameters.
 */

public class MoatSettings extends BaseSettings {


    /**
     * Default keys of slice dimension.
     */
    public static final String[] DEFAULT_SLICER_KEYS = new String[] {"zMoatVERVEPortal", "zMoatVERVESupply", "zMoatVERVEPartner"};

    /**
     * Default keys of level.
     */
    public static final String[] DEFAULT_LEVEL_KEYS = new String[] {"zMoatVERVEAdvertiser", "zMoatVERVECampaign", "zMoatVERVEFlight", "zMoatVERVECreative"};

    /**
     * Flags enabling/disabling MOAT processing.
     */
    private boolean moatEnabled;
    /**
     * Read from "ias", and like the "moat" flag it defaults to true.
     */
    private boolean iasEnabled;

    /**
     * Flag used to enable/disable 'ad_session' optimization. Default value is false.
     */
    private boolean adSessionOptimization;

    /**
     * Flag used to enable/disable 'ad_session' fall-back. Default value is true.
     */
    private boolean adSessionFallback;

    /**
     * Enable MOAT display viewability tracking,
     */
    private boolean moatDisplayViewability;

    /**
     * Enable MOAT video viewability tracking,
     */
    private boolean moatVideoViewability;

    /**
     * MOAT video tracking keys.
     */
    private String moatVideoPartnerCode;
    /**
     * Read from "moat_verve_partner_key_value"; no getter exposes it, but it still takes part in
     * equals and hashCode.
     */
    private String moatVervePartnerKeyValue;
    private String moatVideoVendorId;
    /**
     * These fall back to DEFAULT_SLICER_KEYS and DEFAULT_LEVEL_KEYS when the config omits the
     * lists.
     */
    private List<String> moatVideoSlicerKeys;
    private List<String> moatVideoLevelKeys;

    /**
     * Initializes new instance of {@link MoatSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    MoatSettings(String defaultConfig) {
        // All fields are filled by parseConfig during this super call, so field initializers added
        // to this class would reset them afterwards.
        super(defaultConfig);
    }

    @Override
    void parseConfig(String config) {
        // Each read passes its own default, so an empty or partial config still yields a fully
        // populated object.
        moatEnabled = JsonUtils.readBoolean(config, "moat", true);
        iasEnabled = JsonUtils.readBoolean(config, "ias", true);
        adSessionOptimization = JsonUtils.readBoolean(config, "ad_session_optimization", false);
        adSessionFallback = JsonUtils.readBoolean(config, "ad_session_fallback", true);
        moatDisplayViewability = JsonUtils.readBoolean(config, "moat_display_viewability", true);
        moatVideoViewability = JsonUtils.readBoolean(config, "moat_video_viewability", true);
        // The string and list settings all get non-null defaults, and equals and hashCode call
        // methods on them with no null checks, so they rely on these reads never returning null.
        moatVideoPartnerCode = JsonUtils.readString(config, "moat_video_partner_code", false, "YOUR_MOAT_PARTNER_CODE");
        moatVervePartnerKeyValue = JsonUtils.readString(config, "moat_verve_partner_key_value", false, "moatPartnerKey/zMoatVERVEPc");
        moatVideoSlicerKeys = JsonUtils.readStringList(config, "moat_video_slicer_keys", false, DEFAULT_SLICER_KEYS);
        moatVideoLevelKeys = JsonUtils.readStringList(config, "moat_video_level_keys", false, DEFAULT_LEVEL_KEYS);
        moatVideoVendorId = JsonUtils.readString(config, "moat_video_vendor_id", false, "Moat");
    }

    public boolean isMoatEnabled() {
        return moatEnabled;
    }

    public boolean isIasEnabled() {
        return iasEnabled;
    }

    public boolean isAdSessionOptimization() {
        return adSessionOptimization;
    }

    public boolean isAdSessionFallback() {
        return adSessionFallback;
    }

    public boolean isMoatDisplayViewability() {
        return moatDisplayViewability;
    }

    public boolean isMoatVideoViewability() {
        return moatVideoViewability;
    }

    public String getMoatVideoPartnerCode() {
        return moatVideoPartnerCode;
    }

    public List<String> getMoatVideoSlicerKeys() {
        return moatVideoSlicerKeys;
    }

    public List<String> getMoatVideoLevelKeys() {
        return moatVideoLevelKeys;
    }

    public String getMoatVideoVendorId() {
        return moatVideoVendorId;
    }

    /**
     * Primitives are compared directly and equals is called straight on the string and list
     * fields, so those fields must be non-null; the order of the checks does not change the
     * result.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MoatSettings that = (MoatSettings) o;

        if (adSessionOptimization != that.adSessionOptimization) return false;
        if (adSessionFallback != that.adSessionFallback) return false;
        if (moatDisplayViewability != that.moatDisplayViewability) return false;
        if (moatVideoViewability != that.moatVideoViewability) return false;
        if (!moatVideoPartnerCode.equals(that.moatVideoPartnerCode)) return false;
        if (!moatVervePartnerKeyValue.equals(that.moatVervePartnerKeyValue)) return false;
        if (!moatVideoVendorId.equals(that.moatVideoVendorId)) return false;
        if (!moatVideoSlicerKeys.equals(that.moatVideoSlicerKeys)) return false;
        if (!moatVideoLevelKeys.equals(that.moatVideoLevelKeys)) return false;
        if (moatEnabled != that.moatEnabled) return false;
        return iasEnabled == that.iasEnabled;
    }

    /**
     * Folds the same eleven fields that equals compares with the 31 multiplier, so equal objects
     * always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = (moatEnabled ? 1 : 0);
        result = 31 * result + (iasEnabled ? 1 : 0);
        result = 31 * result + (adSessionOptimization ? 1 : 0);
        result = 31 * result + (adSessionFallback ? 1 : 0);
        result = 31 * result + (moatDisplayViewability ? 1 : 0);
        result = 31 * result + (moatVideoViewability ? 1 : 0);
        result = 31 * result + moatVideoPartnerCode.hashCode();
        result = 31 * result + moatVervePartnerKeyValue.hashCode();
        result = 31 * result + moatVideoVendorId.hashCode();
        result = 31 * result + moatVideoSlicerKeys.hashCode();
        result = 31 * result + moatVideoLevelKeys.hashCode();
        return result;
    }
}
