package com.garrotor.advert.config;

import androidx.annotation.NonNull;

/**
 * Wraps the configuration in the json format for local storage and a POJO for runtime use.
 */
public final class SdkConfig {
    /**
     * status and sections are the only non-transient fields, so only they take part in
     * serialisation. Every settings object below is rebuilt from sections by initialize().
     */
    public ErrorInfo status;
    ConfigSections sections;

    /**
     * Null until initialize() runs, for example right after deserialisation. Every getter returns
     * null until then.
     */
    private transient LocationIntervalConfig locationIntervalConfig;
    private transient BatteryIntervalConfig batteryIntervalConfig;
    private transient DeviceIntervalConfig deviceIntervalConfig;
    private transient DemographicsIntervalConfig demographicsIntervalConfig;
    private transient SettingsIntervalConfig settingsIntervalConfig;
    private transient HeadingIntervalConfig headingIntervalConfig;
    private transient ProcessesIntervalConfig processesIntervalConfig;
    private transient SdkSettings sdkSettingsConfig;
    private transient MoatSettings moatSettings;
    private transient RefreshConfig refreshSettings;
    private transient LogLevelSetting logLevel;
    private transient FeatureFlags featureFlags;
    private transient ProxySettings proxySettings;
    private transient ApplicationDetailsIntervalConfig applicationDetailsIntervalConfig;
    private transient SuppDataModeSetting suppDataModeSetting;
    private transient IntegrationDetailsIntervalConfig integrationDetailsIntervalConfig;
    private transient DeveloperSetting developerMode;
    private transient PlayerSettings playerSettings;
    private transient VideoWifiSettings videoWifiSettings;
    private transient VideoCellularSettings videoCellularSettings;
    private transient DurationSettings durationSettings;
    private transient VastSettings vastSettings;
    private transient NetworkStatisticsIntervalConfig networkStatisticsIntervalConfig;
    private transient NetworkSettings networkSettings;
    private transient CreativeErrorConfig creativeErrorConfig;
    private transient SuppDataErrorConfig suppDataErrorConfig;
    private transient AnalyticsApplicationDetailsSettings analyticsApplicationDetailsSettings;
    private transient VideoInterstitialSetting videoInterstitial;
    private transient BaseUrlConfig baseUrls;

    /**
     * Must run after sections is filled in and before any getter is used. Each call replaces every
     * settings object with a new one built from the current sections.
     */
    void initialize() {
        // A missing sections object becomes an empty ConfigSections, so every setting is still
        // built and falls back to its own defaults.
        if (sections == null) {
            sections = new ConfigSections();
        }

        locationIntervalConfig = new LocationIntervalConfig(sections.location);
        batteryIntervalConfig = new BatteryIntervalConfig(sections.battery);
        demographicsIntervalConfig = new DemographicsIntervalConfig(sections.demographics);
        deviceIntervalConfig = new DeviceIntervalConfig(sections.device);
        settingsIntervalConfig = new SettingsIntervalConfig(sections.settings);
        headingIntervalConfig = new HeadingIntervalConfig(sections.heading);
        processesIntervalConfig = new ProcessesIntervalConfig(sections.processes);
        // General SDK settings come from the general section.
        sdkSettingsConfig = new SdkSettings(sections.general);
        // Moat settings come from the viewability section.
        moatSettings = new MoatSettings(sections.viewability);
        refreshSettings = new RefreshConfig(sections.refresh);
        logLevel = new LogLevelSetting(sections.log);
        featureFlags = new FeatureFlags(sections.features);
        proxySettings = new ProxySettings(sections.proxy);
        applicationDetailsIntervalConfig = new ApplicationDetailsIntervalConfig(sections.applicationDetails);
        suppDataModeSetting = new SuppDataModeSetting(sections.suppData);
        integrationDetailsIntervalConfig = new IntegrationDetailsIntervalConfig(sections.integrationDetails);
        // Developer mode is read from the notifications section.
        developerMode = new DeveloperSetting(sections.notifications);
        playerSettings = new PlayerSettings(sections.videoPlayer);
        videoWifiSettings = new VideoWifiSettings(sections.videoWifi);
        videoCellularSettings = new VideoCellularSettings(sections.videoCellular);
        // Duration settings come from vastRequest, and VAST settings from vastParsing.
        durationSettings = new DurationSettings(sections.vastRequest);
        vastSettings = new VastSettings(sections.vastParsing);
        networkStatisticsIntervalConfig = new NetworkStatisticsIntervalConfig(sections.networkStatistics);
        // Network settings come from the cellularNetwork section.
        networkSettings = new NetworkSettings(sections.cellularNetwork);
        creativeErrorConfig = new CreativeErrorConfig(sections.creativeError);
        suppDataErrorConfig = new SuppDataErrorConfig(sections.suppDataError);
        analyticsApplicationDetailsSettings = new AnalyticsApplicationDetailsSettings(sections.analyticsApplicationDetails);
        // The video interstitial switch comes from the ads section.
        videoInterstitial = new VideoInterstitialSetting(sections.ads);
        // Base URLs come from templateBaseUrl. BaseUrlConfig substitutes its defaults for missing
        // or unparsable entries.
        baseUrls = new BaseUrlConfig(sections.templateBaseUrl);
    }

    public CreativeErrorConfig getCreativeErrorConfig() {
        return creativeErrorConfig;
    }

    public SuppDataErrorConfig getSuppDataErrorConfig() {
        return suppDataErrorConfig;
    }

    public AnalyticsApplicationDetailsSettings getAnalyticsApplicationDetailsSettings() {
        return analyticsApplicationDetailsSettings;
    }

    public VideoInterstitialSetting getVideoInterstitial() {
        return videoInterstitial;
    }

    public BaseUrlConfig getBaseUrls() {
        return baseUrls;
    }

    public LocationIntervalConfig getLocationIntervalConfig() {
        return locationIntervalConfig;
    }

    public BatteryIntervalConfig getBatteryIntervalConfig() {
        return batteryIntervalConfig;
    }

    public DemographicsIntervalConfig getDemographicsIntervalConfig() {
        return demographicsIntervalConfig;
    }

    public DeviceIntervalConfig getDeviceIntervalConfig() {
        return deviceIntervalConfig;
    }

    public SettingsIntervalConfig getSettingsIntervalConfig() {
        return settingsIntervalConfig;
    }

    public HeadingIntervalConfig getHeadingIntervalConfig() {
        return headingIntervalConfig;
    }

    public ProcessesIntervalConfig getProcessesIntervalConfig() {
        return processesIntervalConfig;
    }

    public SdkSettings getSdkSettingsConfig() {
        return sdkSettingsConfig;
    }

    public MoatSettings getMoatSettings() {
        return moatSettings;
    }

    public RefreshConfig getRefreshSettings() {
        return refreshSettings;
    }

    public LogLevelSetting getLogLevel() {
        return logLevel;
    }

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public ProxySettings getProxySettings() {
        return proxySettings;
    }

    public ApplicationDetailsIntervalConfig getApplicationDetailsIntervalConfig() {
        return applicationDetailsIntervalConfig;
    }

    public SuppDataModeSetting getSuppDataModeSetting() {
        return suppDataModeSetting;
    }

    public IntegrationDetailsIntervalConfig getIntegrationDetailsIntervalConfig() {
        return integrationDetailsIntervalConfig;
    }

    public DeveloperSetting getDeveloperMode() {
        return developerMode;
    }

    public PlayerSettings getPlayerSettings() {
        return playerSettings;
    }

    public VideoWifiSettings getVideoWifiSettings() {
        return videoWifiSettings;
    }

    public VideoCellularSettings getVideoCellularSettings() {
        return videoCellularSettings;
    }

    public VastSettings getVastSettings() {
        return vastSettings;
    }

    public DurationSettings getDurationSettings() {
        return durationSettings;
    }

    public NetworkStatisticsIntervalConfig getNetworkStatisticsIntervalConfig() {
        return networkStatisticsIntervalConfig;
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    /**
     * Searches only eleven of the settings, in this order, and returns the first that clazz
     * accepts. A supertype shared by several of them, such as BaseSettings, therefore yields the
     * location config. A class outside this list, or any class before initialize(), yields null,
     * since isInstance(null) is false.
     */
    public BaseSettings findConfig(@NonNull Class clazz) {
        if (clazz.isInstance(locationIntervalConfig)) {
            return this.locationIntervalConfig;
        } else if (clazz.isInstance(demographicsIntervalConfig)) {
            return this.demographicsIntervalConfig;
        } else if (clazz.isInstance(settingsIntervalConfig)) {
            return this.settingsIntervalConfig;
        } else if (clazz.isInstance(batteryIntervalConfig)) {
            return this.batteryIntervalConfig;
        } else if (clazz.isInstance(headingIntervalConfig)) {
            return this.headingIntervalConfig;
        } else if (clazz.isInstance(deviceIntervalConfig)) {
            return this.deviceIntervalConfig;
        } else if (clazz.isInstance(processesIntervalConfig)) {
            return processesIntervalConfig;
        } else if (clazz.isInstance(applicationDetailsIntervalConfig)) {
            return applicationDetailsIntervalConfig;
        } else if (clazz.isInstance(integrationDetailsIntervalConfig)) {
            return integrationDetailsIntervalConfig;
        } else if (clazz.isInstance(developerMode)) {
            return developerMode;
        } else if (clazz.isInstance(networkStatisticsIntervalConfig)) {
            return networkStatisticsIntervalConfig;
        }
        return null;
    }

    /**
     * Compares status and every derived settings object, but not sections itself, so two configs
     * whose sections parse to the same values are equal. Before initialize() only status can
     * differ. A new settings field needs a line here, in hashCode and in initialize().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SdkConfig sdkConfig = (SdkConfig) o;

        if (status != null ? !status.equals(sdkConfig.status) : sdkConfig.status != null)
            return false;
        if (locationIntervalConfig != null ? !locationIntervalConfig.equals(sdkConfig.locationIntervalConfig) : sdkConfig.locationIntervalConfig != null)
            return false;
        if (batteryIntervalConfig != null ? !batteryIntervalConfig.equals(sdkConfig.batteryIntervalConfig) : sdkConfig.batteryIntervalConfig != null)
            return false;
        if (demographicsIntervalConfig != null ? !demographicsIntervalConfig.equals(sdkConfig.demographicsIntervalConfig) : sdkConfig.demographicsIntervalConfig != null)
            return false;
        if (deviceIntervalConfig != null ? !deviceIntervalConfig.equals(sdkConfig.deviceIntervalConfig) : sdkConfig.deviceIntervalConfig != null)
            return false;
        if (settingsIntervalConfig != null ? !settingsIntervalConfig.equals(sdkConfig.settingsIntervalConfig) : sdkConfig.settingsIntervalConfig != null)
            return false;
        if (headingIntervalConfig != null ? !headingIntervalConfig.equals(sdkConfig.headingIntervalConfig) : sdkConfig.headingIntervalConfig != null)
            return false;
        if (processesIntervalConfig != null ? !processesIntervalConfig.equals(sdkConfig.processesIntervalConfig) : sdkConfig.processesIntervalConfig != null)
            return false;
        if (sdkSettingsConfig != null ? !sdkSettingsConfig.equals(sdkConfig.sdkSettingsConfig) : sdkConfig.sdkSettingsConfig != null)
            return false;
        if (moatSettings != null ? !moatSettings.equals(sdkConfig.moatSettings) : sdkConfig.moatSettings != null)
            return false;
        if (refreshSettings != null ? !refreshSettings.equals(sdkConfig.refreshSettings) : sdkConfig.refreshSettings != null)
            return false;
        if (logLevel != null ? !logLevel.equals(sdkConfig.logLevel) : sdkConfig.logLevel != null)
            return false;
        if (featureFlags != null ? !featureFlags.equals(sdkConfig.featureFlags) : sdkConfig.featureFlags != null)
            return false;
        if (proxySettings != null ? !proxySettings.equals(sdkConfig.proxySettings) : sdkConfig.proxySettings != null)
            return false;
        if (applicationDetailsIntervalConfig != null ? !applicationDetailsIntervalConfig.equals(sdkConfig.applicationDetailsIntervalConfig) : sdkConfig.applicationDetailsIntervalConfig != null)
            return false;
        if (suppDataModeSetting != null ? !suppDataModeSetting.equals(sdkConfig.suppDataModeSetting) : sdkConfig.suppDataModeSetting != null)
            return false;
        if (integrationDetailsIntervalConfig != null ? !integrationDetailsIntervalConfig.equals(sdkConfig.integrationDetailsIntervalConfig) : sdkConfig.integrationDetailsIntervalConfig != null)
            return false;
        if (developerMode != null ? !developerMode.equals(sdkConfig.developerMode) : sdkConfig.developerMode != null)
            return false;
        if (playerSettings != null ? !playerSettings.equals(sdkConfig.playerSettings) : sdkConfig.playerSettings != null)
            return false;
        if (videoWifiSettings != null ? !videoWifiSettings.equals(sdkConfig.videoWifiSettings) : sdkConfig.videoWifiSettings != null)
            return false;
        if (videoCellularSettings != null ? !videoCellularSettings.equals(sdkConfig.videoCellularSettings) : sdkConfig.videoCellularSettings != null)
            return false;
        if (durationSettings != null ? !durationSettings.equals(sdkConfig.durationSettings) : sdkConfig.durationSettings != null)
            return false;
        if (vastSettings != null ? !vastSettings.equals(sdkConfig.vastSettings) : sdkConfig.vastSettings != null)
            return false;
        if (networkStatisticsIntervalConfig != null ? !networkStatisticsIntervalConfig.equals(sdkConfig.networkStatisticsIntervalConfig) : sdkConfig.networkStatisticsIntervalConfig != null)
            return false;
        if (networkSettings != null ? !networkSettings.equals(sdkConfig.networkSettings) : sdkConfig.networkSettings != null)
            return false;
        if (creativeErrorConfig != null ? !creativeErrorConfig.equals(sdkConfig.creativeErrorConfig) : sdkConfig.creativeErrorConfig != null)
            return false;
        if (analyticsApplicationDetailsSettings != null ? !analyticsApplicationDetailsSettings.equals(sdkConfig.analyticsApplicationDetailsSettings) : sdkConfig.analyticsApplicationDetailsSettings != null)
            return false;
        if (videoInterstitial != null ? !videoInterstitial.equals(sdkConfig.videoInterstitial) : sdkConfig.videoInterstitial != null)
            return false;
        if (baseUrls != null ? !baseUrls.equals(sdkConfig.baseUrls) : sdkConfig.baseUrls != null)
            return false;
        return suppDataErrorConfig != null ? suppDataErrorConfig.equals(sdkConfig.suppDataErrorConfig) : sdkConfig.suppDataErrorConfig == null;

    }

    /**
     * Covers exactly the fields that equals compares, so equal configs hash alike. The differing
     * order of the last few fields has no effect on that.
     */
    @Override
    public int hashCode() {
        int result = status != null ? status.hashCode() : 0;
        result = 31 * result + (locationIntervalConfig != null ? locationIntervalConfig.hashCode() : 0);
        result = 31 * result + (batteryIntervalConfig != null ? batteryIntervalConfig.hashCode() : 0);
        result = 31 * result + (demographicsIntervalConfig != null ? demographicsIntervalConfig.hashCode() : 0);
        result = 31 * result + (deviceIntervalConfig != null ? deviceIntervalConfig.hashCode() : 0);
        result = 31 * result + (settingsIntervalConfig != null ? settingsIntervalConfig.hashCode() : 0);
        result = 31 * result + (headingIntervalConfig != null ? headingIntervalConfig.hashCode() : 0);
        result = 31 * result + (processesIntervalConfig != null ? processesIntervalConfig.hashCode() : 0);
        result = 31 * result + (sdkSettingsConfig != null ? sdkSettingsConfig.hashCode() : 0);
        result = 31 * result + (moatSettings != null ? moatSettings.hashCode() : 0);
        result = 31 * result + (refreshSettings != null ? refreshSettings.hashCode() : 0);
        result = 31 * result + (logLevel != null ? logLevel.hashCode() : 0);
        result = 31 * result + (featureFlags != null ? featureFlags.hashCode() : 0);
        result = 31 * result + (proxySettings != null ? proxySettings.hashCode() : 0);
        result = 31 * result + (applicationDetailsIntervalConfig != null ? applicationDetailsIntervalConfig.hashCode() : 0);
        result = 31 * result + (suppDataModeSetting != null ? suppDataModeSetting.hashCode() : 0);
        result = 31 * result + (integrationDetailsIntervalConfig != null ? integrationDetailsIntervalConfig.hashCode() : 0);
        result = 31 * result + (developerMode != null ? developerMode.hashCode() : 0);
        result = 31 * result + (playerSettings != null ? playerSettings.hashCode() : 0);
        result = 31 * result + (videoWifiSettings != null ? videoWifiSettings.hashCode() : 0);
        result = 31 * result + (videoCellularSettings != null ? videoCellularSettings.hashCode() : 0);
        result = 31 * result + (durationSettings != null ? durationSettings.hashCode() : 0);
        result = 31 * result + (vastSettings != null ? vastSettings.hashCode() : 0);
        result = 31 * result + (networkStatisticsIntervalConfig != null ? networkStatisticsIntervalConfig.hashCode() : 0);
        result = 31 * result + (networkSettings != null ? networkSettings.hashCode() : 0);
        result = 31 * result + (creativeErrorConfig != null ? creativeErrorConfig.hashCode() : 0);
        result = 31 * result + (suppDataErrorConfig != null ? suppDataErrorConfig.hashCode() : 0);
        result = 31 * result + (analyticsApplicationDetailsSettings != null ? analyticsApplicationDetailsSettings.hashCode() : 0);
        result = 31 * result + (baseUrls != null ? baseUrls.hashCode() : 0);
        result = 31 * result + (videoInterstitial != null ? videoInterstitial.hashCode() : 0);
        return result;
    }
}
