package com.garrotor.advert.config;

public class AdRefreshConfig extends IntervalSettings {

  AdRefreshConfig(String config) {
    super(config);
  }

  @Override
  long defaultInterval() {
    return 86400000L;
  }
}
