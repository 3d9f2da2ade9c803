/*
 * Entry point for reports: type 0 builds an AppInfoCollector with the fetched app settings and
 * hands it to a new ReportUploader.
 */
package com.garrotor.advert.report;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.advert.ServiceUtils;

/**
 * The entry point for dispatching a diagnostic report
 */
public class ReportDispatcher {

    /**
     * Only report type 0 is handled; other types answer false.
     */
    public static void dispatchReport(@NonNull Context context, int reportType, @NonNull ResultCallback callback) {
        switch (reportType) {
            case 0: {
                String keyword = ServiceUtils.getPartnerKeyword(context);
                ReportUploader uploader = new ReportUploader(context, keyword);
                // A false return means the task never started, so the callback gets false here,
                // synchronously. Otherwise the task delivers the result later.
                if (!uploader.uploadReport(
                        new AppInfoCollector(context, SdkReflector.getSdkComponents().getAnalyticsApplicationDetailsSettings().appSettings),
                        callback)) {
                    callback.onResult(false);
                }
                break;
            }
            default:
                callback.onResult(false);
                break;
        }
    }
}
