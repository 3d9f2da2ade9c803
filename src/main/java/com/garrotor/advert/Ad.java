package com.garrotor.advert;

/**
 * An ad shown by the SDK; handed to {@link AdClickedListener} with the clicked uri.
 */
public interface Ad {
}
