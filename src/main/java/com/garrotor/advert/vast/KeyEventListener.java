package com.garrotor.advert.vast;

import android.view.KeyEvent;

/**
 * Interface for the key event listener on the video player view
 */
public interface KeyEventListener {
    /**
     * Called when a KeyEvent was passed on.
     *
     * @param event the passed KeyEvent.
     */
    void onKeyEventPassed(KeyEvent event);
}
