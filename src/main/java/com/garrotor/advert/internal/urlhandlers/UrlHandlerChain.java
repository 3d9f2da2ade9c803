package com.garrotor.advert.internal.urlhandlers;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers a url to its handlers in the order they were added; the first that handles it wins.
 */
public class UrlHandlerChain {

	private final List<UrlHandler> handlers = new ArrayList<>();

	public void addHandler(@NonNull UrlHandler handler) {
		handlers.add(handler);
	}

	/**
	 * @return {@code true} if one of the handlers handled the url
	 */
	public boolean handleUrl(@NonNull String url) {
		// Order decides: a handler added early takes every url it accepts from later ones. An
		// empty chain handles nothing.
		for (UrlHandler handler : handlers) {
			if (handler.handleUrl(url)) {
				return true;
			}
		}
		return false;
	}
}
