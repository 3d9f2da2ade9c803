/*
 * Contract for collecting statistics snapshots, discarding them, and uploading them under a
 * supplementary error config; DefaultStatisticsRecorder implements it.
 */
package com.garrotor.advert.reporting;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.config.SuppDataErrorConfig;

interface StatisticsRecorder {
    void record(@NonNull Context context, int pageIndex, int pageTotal, int signalLevel, float memory);

    void clear(@NonNull Context context);

    void send(Context context, SuppDataErrorConfig config);
}
