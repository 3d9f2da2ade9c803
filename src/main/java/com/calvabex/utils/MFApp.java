/*
 * Application subclass that starts app-wide services at launch and holds process-wide static
 * state. That state is the application context, a cached color, the app-start-ad flag and an
 * optional ExternalSDKHandler, which receives forwarded activity lifecycle and section calls.
 * onCreate runs in this order: store the context, register as database listener, initialize the
 * database, analytics and image loader, create notification channels, start analytics and ad SDKs,
 * and set up weather on a background thread if a resource flag allows it. Static helpers that read
 * mContext work only after onCreate. The ExoPlayer download cache, manager and tracker are built
 * lazily on first request under one shared directory.
 */
package com.calvabex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.baronweather.forecastsdk.controllers.ApplicationContextManager;
import com.baronweather.forecastsdk.controllers.BaronForecast;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloaderConstructorHelper;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.garrotor.advert.Category;
import com.garrotor.advert.SplashAdManager;
import com.garrotor.advert.VerveAdSDK;
import com.calvabex.ads.AdUtils;
import com.calvabex.analytics.ComScoreAnalytics;
import com.calvabex.analytics.FBAnalytics;
import com.calvabex.analytics.WhizGoogleAnalytics;
import com.calvabex.audioplayer.AudioPlayerNotificationReceiver;
import com.calvabex.database.Database;
import com.calvabex.exoplayer.DownloadTracker;
import com.calvabex.fcm.FCMTopicManager;
import com.calvabex.mflib_common.R;
import com.calvabex.pushnotification.WhizFCMInterface;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

import static java.util.concurrent.TimeUnit.SECONDS;

public class MFApp extends MultiDexApplication implements Database.DatabaseChangeListener {

    /**
     * While this is null, the forwarding methods do nothing and createSections returns null.
     */
    private static ExternalSDKHandler xSDKHandler;
    public static AdUtils.AdCodeProcessor bannerAdProcessor, interstitialAdProcessor;
    /**
     * This is set in onCreate and passed to every HTTP data source factory built by
     * buildHttpDataSourceFactory.
     */
    protected String userAgent;
    /**
     * This is assigned in onCreate, and getAppColor, getDeviceType and the is* checks all read it.
     */
    private static Context mContext;
    public static boolean loadWSIWithOldValues = false;
    private static boolean show_app_start_ad = true;
    public static void setAppStartAdFlag(boolean flag){
        show_app_start_ad = flag;
    }

    public static boolean getAppStartAdFlag(){
        return show_app_start_ad;
    }

    private static int appColor;

    /**
     * A stored 0 counts as not loaded. A color scheme whose value is 0 is therefore read from
     * prefs again on every call.
     */
    public static int getAppColor(){
        if(appColor == 0)
            appColor = new ConfigPrefs.AppPrefs(mContext).getColorScheme();
        return appColor;
    }




    public static void setExternalSDKHandler(ExternalSDKHandler iHandler) {
        xSDKHandler = iHandler;
    }

    public static void onCreateDefaultActivity() {
        if (xSDKHandler != null)
            xSDKHandler.onCreateDefaultActivity();
    }

    public static void onResumeDefaultActivity() {
        if (xSDKHandler != null)
            xSDKHandler.onResumeDefaultActivity();
    }

    public static void onPauseDefaultActivity() {
        if (xSDKHandler != null)
            xSDKHandler.onPauseDefaultActivity();
    }

    public static void onDestroyDefaultActivity() {
        if (xSDKHandler != null)
            xSDKHandler.onDestroyDefaultActivity();
    }

    public static SectionHandler.NewsSection[] createSections() {
        if (xSDKHandler != null)
            return xSDKHandler.createSections();
        return null;
    }

    public static void onSectionSelected(SectionHandler.NewsSection section) {
        if (xSDKHandler != null)
            xSDKHandler.onSectionSelected(section);
    }





    /**
     * The disk cache is 50 × 1024 × 1024 = 52,428,800 bytes, with MD5-hashed file names. LIFO
     * loads the most recently requested image first. The serial executor runs load tasks one at a
     * time, at thread priority 5 − 2 = 3.
     */
    private static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .taskExecutor(AsyncTask.SERIAL_EXECUTOR)
                .taskExecutorForCachedImages(AsyncTask.SERIAL_EXECUTOR)
                .writeDebugLogs().build();

        ImageLoader.getInstance().init(config);
    }


    /**
     * The deviceType resource is compared with the phone, tab7 and tab10 resources. At most one of
     * the three checks is true as long as those three values differ.
     */
    public static int getDeviceType(){
        return mContext.getResources().getInteger(R.integer.deviceType);
    }

    public static boolean isPhone(){
        return getDeviceType() == mContext.getResources().getInteger(R.integer.phone);
    }

    public static boolean is7InchTab(){
        return getDeviceType() == mContext.getResources().getInteger(R.integer.tab7);
    }


    public static boolean is10InchTab(){
        return getDeviceType() == mContext.getResources().getInteger(R.integer.tab10);
    }
    public static Context getMFAppContext(){
        return mContext;
    }


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // The secondary dex files are installed right after the base context is attached, before
        // any code in them can run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        Utils.log(getClass().getSimpleName() + "::onCreate()");

        userAgent = Util.getUserAgent(this, "ExoPlayer");

        // The context is stored before the rest of startup, so the static helpers can be used from
        // here on.
        mContext = this;

        new LocationHelper().buildGoogleApiClient(this);
        // The listener is registered before initApp creates the database.
        Database.setDatabaseChangeListener(this);

        initApp();

        FCMTopicManager.createDefaultChannel(this);
        FCMTopicManager.createCustomSoundChannel(this);
        FCMTopicManager.createDNDChannel(this);
        AudioPlayerNotificationReceiver.createNotificationChannel(this);

        ComScoreAnalytics.initComScore(getApplicationContext());

        // The keyword comes first from a resource. If that is empty, it falls back to
        // "verve_partner_keyword" in the banner-ads JSON saved in prefs. A parse error or a
        // missing key is logged and leaves the keyword unchanged. The ad SDK is initialized only
        // when the keyword ends up non-empty.
        String keyword = getResources().getString(R.string.my_partner_keyword);
        try {
            ConfigPrefs.AppPrefs appPrefs = new ConfigPrefs.AppPrefs(this);
            JSONObject bannerAdsJson = new JSONObject(appPrefs.getBannerAds());

            if (TextUtils.isEmpty(keyword)) {
                keyword = bannerAdsJson.getString("verve_partner_keyword");
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(keyword)) {
            initVerveAdSDK(keyword);
        }

        try{
            // On API 24 and above, the static StrictMode method is looked up by name and invoked
            // with a null receiver. Any failure is logged and startup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                e.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // The weather SDK's context manager is set before the background setup in initBaron
        // starts.
        if(getResources().getBoolean(R.bool.use_baron)) {
            ApplicationContextManager.getInstance().setContext(this);
            initBaron();
        }

        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this);


        FBAnalytics.getAppID(this);

    }


    /**
     * The splash ad manager is configured and started only inside the initialization callback, so
     * it runs after the SDK reports ready. The keyword is captured as final for use there.
     */
    private void initVerveAdSDK(final String keyword) {
        try {
            VerveAdSDK.initialize(this, keyword,
                new VerveAdSDK.InitializationListener() {
                    @Override
                    public void onInitialized(VerveAdSDK verveAdSDK) {
                        SplashAdManager adManager = SplashAdManager.instance();
                        adManager.setAdKeyword(keyword);
                        adManager.setCategory(Category.NEWS_AND_INFORMATION);
                        adManager.setShowSplashImageOnAppStart(true);
                        adManager.start();
                        verveAdSDK.setLogPrintLevel(Log.INFO);
                    }
                });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The database is initialized before the analytics dimensions and the image loader.
     */
    private void initApp() {
        Database.initDatabase(this);
        WhizGoogleAnalytics.initCustomDimensions(this);
        initImageLoader(getApplicationContext());
    }


    /**
     * Three cached user prefs are removed and the timeline's last-updated time is reset to 0.
     */
    @Override
    public void onDatabaseChanged() {
        Utils.log(getClass().getSimpleName() + "::onDatabaseChanged()");

        ConfigPrefs.UserPrefs.deletePref("WHIZ_USER_PREFS", "LAST_MODIFIED", this);
        ConfigPrefs.UserPrefs.deletePref("WHIZ_USER_PREFS", "IS_CACHE_AVAILABLE", this);
        ConfigPrefs.UserPrefs.deletePref("WHIZ_USER_PREFS", "LAST_OPEN_CATEGORY_ID", this);

        ConfigPrefs.UserPrefs preferences = new ConfigPrefs.UserPrefs(this);
        preferences.setTimelineLastUpdated(0L);

    }


    /**
     * Returns whether extension renderers should be used.
     */

    public boolean useExtensionRenderers() {
        return "".equals("withExtensions");
    }

    /**
     * A read-only cache over the download cache sits on top of an HTTP-backed upstream. Content
     * already downloaded is served from disk, and anything else goes to the network.
     */
    public DataSource.Factory buildDataSourceFactory() {
        DefaultDataSourceFactory upstreamFactory =
                new DefaultDataSourceFactory(this, buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    /**
     * With a null sink factory, playback only reads the cache and never writes to it.
     * FLAG_IGNORE_CACHE_ON_ERROR makes a cache read error fall through to the upstream source.
     */
    private static CacheDataSourceFactory buildReadOnlyCacheDataSource(DefaultDataSourceFactory upstreamFactory, Cache cache) {
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSourceFactory(),
                /* cacheWriteDataSinkFactory= */ null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
                /* eventListener= */ null);
    }

    /**
     * The connect and read timeouts are each 300 s, which is 300,000 ms. true allows redirects
     * between HTTP and HTTPS.
     */
    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent,
                (int)SECONDS.toMillis(300),
                (int)SECONDS.toMillis(300),
                true);
    }

    /**
     * The setup runs on a new thread, which keeps the SDK setup and the blocking FCM token request
     * off the main thread. If the token request fails, an empty token is passed on. Any other
     * exception is logged and the thread ends.
     */
    private void initBaron() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BaronWeatherHelper.setBaronInstance(getApplicationContext());

                    String deviceToken = "";
                    try {
                        deviceToken = FirebaseInstanceId.getInstance().getToken(getApplicationContext().getResources().getString(R.string.fcmAppID), "FCM");
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    BaronForecast.getInstance().setDeviceToken(deviceToken);

                    setGooglePlacesKey();
                    FirebaseApp.initializeApp(MFApp.this);

                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * A null metaData throws inside the try, so the Places key stays unset and the error is
     * logged.
     */
    private void setGooglePlacesKey() {
        try {
            ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String placesKey = bundle.getString("com.google.android.geo.API_KEY");
            BaronForecast.getInstance().setGooglePlacesAPIKey(placesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Topics are reinitialized only when push is enabled, and nothing happens otherwise.
     */
    public static void resetPushTopicPrefs(Context context){

        if (WhizFCMInterface.isPushEnabled(context)) {
            FCMTopicManager.initTopics();
        }
    }




    /*********** ExoPlayer Download Managers ********************/

    private final static int MAX_SIMULTANEOUS_DOWNLOADS = 2;
    /**
     * These names are resolved under getDownloadDirectory. One is the folder holding downloaded
     * media, and the other two are files where the manager and the tracker save their actions.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final String DOWNLOAD_ACTION_FILE = "actions";
    private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";

    /**
     * These fields stay null until first use. The cache and the manager are created inside
     * synchronized methods on this instance.
     */
    private Cache downloadCache;
    private DownloadManager downloadManager;
    private DownloadTracker downloadTracker;
    private File downloadDirectory;

    /**
     * The manager and tracker are built together on the first call to either getter. Later calls
     * return the same objects.
     */
    public DownloadManager getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    /**
     * The method is synchronized, so concurrent first calls build only one manager, with at most
     * MAX_SIMULTANEOUS_DOWNLOADS running at once. The tracker is registered as the manager's
     * listener.
     */
    private synchronized void initDownloadManager() {
        if (downloadManager == null) {
            DownloaderConstructorHelper downloaderConstructorHelper = new DownloaderConstructorHelper(getDownloadCache(), buildHttpDataSourceFactory());
            downloadManager = new DownloadManager(downloaderConstructorHelper, MAX_SIMULTANEOUS_DOWNLOADS, 5, new File(getDownloadDirectory(), DOWNLOAD_ACTION_FILE));
            downloadTracker = new DownloadTracker(this, buildDataSourceFactory(), new File(getDownloadDirectory(), DOWNLOAD_TRACKER_ACTION_FILE));
            downloadManager.addListener(downloadTracker);
        }
    }

    /**
     * SimpleCache with NoOpCacheEvictor never evicts content. Building it once, under the lock,
     * keeps a single cache instance on its folder.
     */
    private synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            File downloadContentDirectory = new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
            downloadCache = new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor());
        }
        return downloadCache;
    }

    /**
     * The app-specific external files directory is preferred. getFilesDir is used when
     * getExternalFilesDir returns null, for example when external storage is unavailable. The
     * result is cached after the first call.
     */
    private File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = getFilesDir();
            }
        }
        return downloadDirectory;
    }

    public DownloadTracker getDownloadTracker() {
        initDownloadManager();
        return downloadTracker;
    }





}
