/*
 * Accumulates per-endpoint request timing statistics in preferences storage, keyed by the request
 * type key plus the protocol. recordResult loads the existing record for a key, folds in one
 * request's duration to update min, max, running average and count, then writes the record back as
 * JSON. loadStatistic reads it back field by field. Every read and write goes through the
 * registry's preferences storage, so nothing is read or stored when the registry lookup returns
 * null.
 */
package com.garrotor.advert.reporting;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.Logger;
import com.garrotor.advert.NetworkRequestRecord;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.settings.AdSdkRegistry;
import com.garrotor.advert.storage.Storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores network statistics of ad requests
 */
public class NetworkStatisticsStore {
    /**
     * Created lazily by getInstance with double-checked locking. The instance holds no state of
     * its own.
     */
    private static NetworkStatisticsStore instance;

    /**
     * Returns NetworkStatisticsStore instance
     * @return singleton instance
     */
    public static NetworkStatisticsStore getInstance() {
        if(instance == null) {
            synchronized(NetworkStatisticsStore.class){
                if(instance == null){
                    instance = new NetworkStatisticsStore();
                }
            }
        }
        return instance;
    }

    private NetworkStatisticsStore() {}

    /**
     * Updates {@link StatisticRecord}
     * @param context current context
     * @param req {@link AdRequest} executed
     */
    public static void recordResult(Context context, NetworkRequestRecord req) {
        synchronized (NetworkStatisticsStore.class) {

            // Get endpoint value from req and store statistics by url/protocol pair
            final String key = req.getType().getKey() + req.getProtocol();
            int duration = req.getDuration();
            // A missing record, or a missing registry, yields null here, and a new zeroed record
            // is started.
            StatisticRecord rec = NetworkStatisticsStore.getInstance().loadStatistic(context, key);

            if(rec == null) {
                rec = new StatisticRecord();
            }

            // A min of 0 is treated as unset, so the next duration replaces it. This makes the
            // first sample always become the min.
            if(rec.min == 0 || rec.min > duration) {
                rec.min = duration;
            }
            if(rec.max < duration) {
                rec.max = duration;
            }

            // Incremental mean in integer arithmetic, truncated at each step. With average 100
            // over count 2 and a new duration of 131, (100*2+131)/3 = 331/3 = 110.
            if(rec.count > 0) {
                rec.average = (rec.average * rec.count + duration) / (rec.count + 1);
            } else {
                rec.average = duration;
            }

            rec.endpoint = req.getType().toString();
            rec.protocol = req.getProtocol();
            rec.networkType = req.getNetworkType().toString();

            // count is increased after the average update, because that formula needs the number
            // of earlier samples.
            rec.count++;
            // The whole load, update and save runs inside the class lock, so recordResult calls
            // are serialised with one another.
            NetworkStatisticsStore.getInstance().saveStatistic(context, key, rec);
        }
    }

    /**
     * Writes all seven fields as one JSON string under key and commits synchronously. A JSON error
     * is logged, and the possibly partial object is still stored.
     */
    private void saveStatistic(Context context, String key, StatisticRecord statistic) {
        AdSdkRegistry registry = VerveAdSDK.getRegistry(context);

        if(registry != null) {
            Storage storage = registry.getPreferencesStorage(context);

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("count", statistic.count);
                jsonObject.put("max", statistic.max);
                jsonObject.put("min", statistic.min);
                jsonObject.put("average", statistic.average);
                jsonObject.put("endpoint", statistic.endpoint);
                jsonObject.put("protocol", statistic.protocol);
                jsonObject.put("networkType", statistic.networkType);
            } catch (JSONException je) {
                Logger.error("setStatistic: Error in JSON to object conversion!");
            }

            storage.edit(context).putString(key, jsonObject.toString()).commit();
        }
    }

    @Nullable
    StatisticRecord loadStatistic(Context context, String key) {
        StatisticRecord rec = null;
        AdSdkRegistry registry = VerveAdSDK.getRegistry(context);

        if(registry != null) {
            Storage storage = registry.getPreferencesStorage(context);

            try {
                String result = storage.getString(key);

                if(!AdvertUtils.isEmpty(result)) {
                    rec = new StatisticRecord();
                    JSONObject json = new JSONObject(result);
                    if(json.has("count")) {
                        rec.count = json.getInt("count");
                    }
                    if(json.has("min")) {
                        rec.min = json.getInt("min");
                    }
                    if(json.has("max")) {
                        rec.max = json.getInt("max");
                    }
                    if(json.has("average")) {
                        rec.average = json.getInt("average");
                    }
                    if(json.has("endpoint")) {
                        rec.endpoint = json.getString("endpoint");
                    }
                    if(json.has("protocol")) {
                        rec.protocol = json.getString("protocol");
                    }
                    if(json.has("networkType")) {
                        rec.networkType = json.getString("networkType");
                    }
                }
            } catch (JSONException je) {
                Logger.error("getStatistic: Error in JSON to object conversion!");
            }

        }

        return rec;
    }

    /**
     * Clears through an editor of the whole preferences storage rather than removing the statistic
     * keys one by one.
     */
    void clearStatistics(Context context) {
        AdSdkRegistry registry = VerveAdSDK.getRegistry(context);
        if(registry != null) {
            registry.getPreferencesStorage(context).edit(context).clear();
        }
    }

    /**
     * Aggregated values for one key, with durations in the unit NetworkRequestRecord.getDuration
     * returns. A min of 0 means no sample has been recorded yet.
     */
    static final class StatisticRecord {
        int count = 0;
        int min = 0;
        int max = 0;
        int average = 0;
        String endpoint;
        String protocol;
        String networkType;

        @VisibleForTesting
        StatisticRecord() {
        }
    }
}
