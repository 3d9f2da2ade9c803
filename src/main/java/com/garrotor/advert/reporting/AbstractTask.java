package com.garrotor.advert.reporting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.config.BaseSettings;
import com.garrotor.advert.config.IntervalSettings;
import com.garrotor.advert.config.PrefixFilter;
import com.garrotor.advert.config.SdkConfig;

import org.json.JSONObject;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A background job's report: built from the data the SDK stored, sent through {@link PayloadSender} to the
 * endpoint of the configuration's SDK settings, and cleared once it went through. A task runs only when the
 * configuration gives it an interval and enables its filter config.
 *
 * @param <C> the filter config that chooses the report's fields
 */
public abstract class AbstractTask<C extends PrefixFilter> {

    /**
     * Static, so one lock covers every task: no two reports build or send at once unless a
     * subclass overrides getLock.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    protected Context context;
    protected long timestamp;
    protected C config;

    /**
     * What the senders hand their listener when a report went through.
     */
    public static class SuccessResult {
    }

    /**
     * What the senders hand their listener when a report did not go through.
     */
    public static class FailureResult {
    }

    AbstractTask() {
    }

    AbstractTask(Context context, long timestamp, C config) {
        this.context = context;
        this.timestamp = timestamp;
        this.config = config;
    }

    /**
     * @return the interval at which the configuration runs the task in milliseconds, 0 if it does not run it
     */
    public long getInterval(@NonNull SdkConfig sdkConfig) {
        // Both configs must exist and the filter be enabled; any gap yields 0, which run treats as
        // off.
        BaseSettings interval = getIntervalConfigClass() != null ? sdkConfig.findConfig(getIntervalConfigClass()) : null;
        PrefixFilter filter = getFilterConfigClass() != null ? sdkConfig.getSdkSettingsConfig().getModule(getFilterConfigClass()) : null;
        return interval instanceof IntervalSettings && filter != null && filter.isEnabled()
                ? ((IntervalSettings) interval).getInterval() : 0;
    }

    /**
     * Builds the report and sends it; blocks while it sends.
     *
     * @return false if the report did not go through; true if it did or there was none to send
     */
    @WorkerThread
    public boolean run(@NonNull Context context, @NonNull SdkConfig sdkConfig) {
        // A task that is off counts as done, so its run reports success.
        if (getInterval(sdkConfig) <= 0) {
            return true;
        }
        this.context = context;
        // Taken before waiting for the lock, so it marks when the run began.
        this.timestamp = System.currentTimeMillis();
        this.config = sdkConfig.getSdkSettingsConfig().getModule(getFilterConfigClass());
        getLock().lock();
        try {
            TimedReport report = buildReport();
            // Nothing stored means nothing to send, which counts as success.
            if (report == null) {
                return true;
            }
            JSONObject payload = new JSONObject();
            payload.put("token", getToken());
            payload.put("timestamp", report.timestamp);
            payload.put(getName(), report.toJson());
            // The data is cleared only after a 2xx, so a failed send keeps it for the next run.
            if (!PayloadSender.send(sdkConfig.getSdkSettingsConfig().getEndpoint(), payload.toString())) {
                return false;
            }
            onClear();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            getLock().unlock();
        }
    }

    /**
     * @return the report of the stored data, or null if there is nothing to report
     */
    protected TimedReport buildReport() {
        return null;
    }

    /**
     * @return the class of the configuration's interval config of the task (see {@link SdkConfig#findConfig}), or
     * null if the task has none
     */
    Class getIntervalConfigClass() {
        return null;
    }

    /**
     * @return the class of the filter config of the task's report, or null if the task has none
     */
    Class getFilterConfigClass() {
        return null;
    }

    /**
     * @return the lock under which the task builds, sends and clears its report
     */
    protected ReentrantLock getLock() {
        return lock;
    }

    /**
     * Called after the report went through; the task clears the data it reported.
     */
    void onClear() {
    }

    /**
     * @return the job id of the task
     */
    public abstract int getTypeId();

    /**
     * @return the name the report is sent under
     */
    protected String getName() {
        return null;
    }

    /**
     * @return the token sent with the report
     */
    String getToken() {
        return null;
    }
}
