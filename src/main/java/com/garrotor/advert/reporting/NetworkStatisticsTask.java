/*
 * Builds the network statistics report from the records NetworkStatisticsStore keeps. buildReport
 * looks up eight keys, one for each request type and protocol pair. It copies into endpoint
 * entries only the fields the filter config enables, and returns null when no key has a record, so
 * nothing is reported. Type id 2008 and a class-wide lock tie the task into AbstractTask, and
 * clearing the task also clears the stored statistics.
 */
package com.garrotor.advert.reporting;

import android.content.Context;
import android.text.TextUtils;

import com.garrotor.advert.NetworkRequestRecord.AdRequestType;
import com.garrotor.advert.config.NetworkStatisticsIntervalConfig;
import com.garrotor.advert.config.NetworkStatisticsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reports endpoints statistics (count, min, max, etc...) for all ad requests made by SDK (Configuration, AdCel Display, AdCel Video and Supplemental).
 */
public class NetworkStatisticsTask extends AbstractTask<NetworkStatisticsConfig> {
    /**
     * Static, so every instance of this task shares one lock through getLock.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * AdTaskFactory uses this no-argument form for id 2008.
     */
    NetworkStatisticsTask() {
    }

    NetworkStatisticsTask(Context context, long timestamp, NetworkStatisticsConfig config) {
        super(context, timestamp, config);
    }

    @Override
    protected TimedReport buildReport() {
        // statistics are stored per request type and protocol, so every combination is looked up
        final String[] keys =
                {
                        //protocol http
                        AdRequestType.ADCEL_DISPLAY.getKey() + "http",
                        AdRequestType.CONFIGURATION.getKey() + "http",
                        AdRequestType.SUPPLEMENTAL.getKey() + "http",
                        AdRequestType.ADCEL_VIDEO.getKey() + "http",
                        //protocol https
                        AdRequestType.ADCEL_DISPLAY.getKey() + "https",
                        AdRequestType.CONFIGURATION.getKey() + "https",
                        AdRequestType.SUPPLEMENTAL.getKey() + "https",
                        AdRequestType.ADCEL_VIDEO.getKey() + "https"};

        EndpointsReport report = new EndpointsReport(timestamp);
        List<EndpointsReport.EndpointEntry> endpointsList = new ArrayList<>();
        boolean reportable = false;

        for(String key : keys) {
            NetworkStatisticsStore.StatisticRecord statistic = NetworkStatisticsStore.getInstance().loadStatistic(context, key);
            if(statistic != null) {
                EndpointsReport.EndpointEntry entry = new EndpointsReport.EndpointEntry();

                // Each enabled filter copies a non-empty stored value. A disabled filter or an
                // empty value leaves the entry's "N/A" default.
                if(config.getEndpoints()) {
                    String name = statistic.endpoint;
                    if(!TextUtils.isEmpty(name)) {
                        entry.name = name;
                    }
                }

                if(config.getProtocols()) {
                    String protocol = statistic.protocol;
                    if(!TextUtils.isEmpty(protocol)) {
                        entry.protocol = protocol;
                    }
                }

                if(config.getNetworkType()) {
                    String networkType = statistic.networkType;
                    if(!TextUtils.isEmpty(networkType)) {
                        entry.networkType = networkType;
                    }
                }

                // Turning duration off while handling any record turns off the duration object for
                // the whole report, because includeDuration applies to every entry.
                if(config.getDuration()) {
                    entry.average = String.valueOf(statistic.average);
                    entry.count = String.valueOf(statistic.count);
                    entry.min = String.valueOf(statistic.min);
                    entry.max = String.valueOf(statistic.max);
                } else {
                    report.includeDuration = false;
                }

                // An entry is added for every stored record, even when all filters are off.
                // EndpointsReport later drops it if name and protocol stay "N/A" and count is
                // "N/A" or "0".
                endpointsList.add(entry);
                reportable = true;
            }
        }

        // Null means nothing to report, because none of the eight keys had a stored record.
        if(reportable) {
            report.endpoints = endpointsList;
            return report;
        } else {
            return null;
        }
    }

    @Override
    Class getIntervalConfigClass() {
        return NetworkStatisticsIntervalConfig.class;
    }

    @Override
    Class getFilterConfigClass() {
        return NetworkStatisticsConfig.class;
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    /**
     * Runs the base clearing first, then wipes the stored statistics through the store.
     */
    @Override
    void onClear() {
        super.onClear();

        NetworkStatisticsStore.getInstance().clearStatistics(context);
    }

    @Override
    public int getTypeId() {
        return 2008;
    }

    @Override
    protected String getName() {
        return "networkStatistics";
    }

    @Override
    String getToken() {
        return "2vjmzhfu8V0";
    }
}
