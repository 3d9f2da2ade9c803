package com.garrotor.advert;

/**
 * The ad server's answer to an ad request, handed to {@link AdListener}.
 */
public class AdResponse {
}
