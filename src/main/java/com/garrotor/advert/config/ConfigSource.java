package com.garrotor.advert.config;

/**
 * Public mutable fields with no checks. Both are null until assigned.
 */
public class ConfigSource {
  public String partnerKeyword;

  public String configUrl;

}
