/*
 * Maps numeric task ids to reporting tasks and wraps selected PayloadSender entry points.
 * createTask builds a fresh task for ids 2000 through 2009, each wrapped in a new ServiceHolder,
 * and returns null for any other id. The scheduling methods pass their arguments on to
 * PayloadSender. The two callback variants reduce PayloadSender's typed success and failure
 * results to a single boolean for the caller's ResultCallback. clearAll resets configuration state
 * and session state together under the class lock.
 */
package com.garrotor.advert.reporting;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.ServiceHolder;
import com.garrotor.advert.TaskCallbacks.Listener;
import com.garrotor.advert.TaskCallbacks.ResultCallback;
import com.garrotor.advert.config.ApplicationDetailsSettings;
import com.garrotor.advert.config.LocationConfig;
import com.garrotor.advert.config.SdkConfig;

public final class AdTaskFactory {
    /**
     * Each call constructs a new task instance, so callers never share one. An id outside
     * 2000–2009, such as 1999 or 2010, falls through to null, so callers must check the result.
     */
    @Nullable
    public static ServiceHolder<?, ?, ?, ?> createTask(int taskId) {
        switch (taskId) {
            case 2000: {
                return new ServiceHolder<>(new BannerTask());
            }

            case 2001: {
                return new ServiceHolder<>(new InterstitialTask());
            }

            case 2002: {
                return new ServiceHolder<>(new NativeTask());
            }

            case 2003: {
                return new ServiceHolder<>(new SessionTask());
            }

            case 2004: {
                return new ServiceHolder<>(new ExchangeTask());
            }

            case 2005: {
                return new ServiceHolder<>(new ImpressionTask());
            }

            case 2006: {
                return new ServiceHolder<>(new ClickTask());
            }

            case 2007: {
                return new ServiceHolder<>(new VastTask());
            }

            // Id 2008 equals the value NetworkStatisticsTask.getTypeId returns, so the two must
            // change together.
            case 2008: {
                return new ServiceHolder<>(new NetworkStatisticsTask());
            }

            case 2009: {
                return new ServiceHolder<>(new PayloadSender());
            }

            default: {
                return null;
            }
        }
    }

    /**
     * Forwards to PayloadSender.runUsageTask with no result listener, so the caller gets no
     * completion signal.
     */
    public static void schedule(@NonNull Context context, long timestamp, @NonNull LocationConfig config) {
        PayloadSender.runUsageTask(context, timestamp, config);
    }

    /**
     * Adapts the device task's listener: success gives onResult(true) and failure gives
     * onResult(false). The null checks cover callers that pass null despite the annotation.
     */
    public static void scheduleWithCallback(@NonNull Context context, long timestamp, @NonNull ApplicationDetailsSettings settings, @NonNull final ResultCallback callback) {
        PayloadSender.runDeviceTask(context, timestamp, settings, new Listener<AbstractTask.SuccessResult, AbstractTask.FailureResult>() {
            @Override
            public void onSuccess(AbstractTask.SuccessResult result) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(AbstractTask.FailureResult result) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Synchronized on the class, so this method and clearAll never run at the same time. Note that
     * runSdkTask takes config before timestamp, the reverse of this method's parameters.
     */
    public static synchronized void scheduleWithCallbackSync(@NonNull Context context, long timestamp, SdkConfig config, @NonNull final ResultCallback callback) {
        PayloadSender.runSdkTask(context, config, timestamp, new Listener<PayloadSender.SdkSuccessResult, PayloadSender.SdkFailureResult>() {
            @Override
            public void onSuccess(PayloadSender.SdkSuccessResult result) {
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void onFailure(PayloadSender.SdkFailureResult result) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Clears ConfigManager state first, then SessionTask state. The class lock keeps this from
     * interleaving with scheduleWithCallbackSync.
     */
    public static synchronized void clearAll(Context context) {
        ConfigManager.clear(context);
        SessionTask.clear(context);
    }
}
