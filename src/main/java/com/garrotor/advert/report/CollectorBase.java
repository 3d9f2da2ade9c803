/*
 * Holds the Context and typed settings each collector reads; collect() returns the finished report
 * body as a string.
 */
package com.garrotor.advert.report;

import android.content.Context;

import com.garrotor.advert.config.PrefixFilter;

abstract class CollectorBase<T extends PrefixFilter> {
    protected Context context;
    protected T settings;

    CollectorBase(Context context, T settings) {
        this.context = context;
        this.settings = settings;
    }

    abstract String collect() throws Exception;

}
