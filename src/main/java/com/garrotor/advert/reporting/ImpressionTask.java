package com.garrotor.advert.reporting;

import com.garrotor.advert.config.PrefixFilter;

/**
 * The task of job 2005. The SDK holds no data for it to report.
 */
class ImpressionTask extends AbstractTask<PrefixFilter> {

    @Override
    public int getTypeId() {
        // Job id, one of 2000 to 2009, each held by one task here.
        return 2005;
    }
}
