package com.garrotor.advert.config;

public class PageInfo {
  public String title;

  public String url;

}
