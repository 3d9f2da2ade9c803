package com.calvabex.presenter;

import android.view.View;

/**
 * Receives the loaded banner view (DFP, garrotor or Facebook) to place it in a container; the
 * screen that asks for the banner hands it in.
 */
public interface onAdContainerReadyListener {

    /**
     * The view may come from any of the three providers, so treat it as a plain View.
     */
    void onAdContainerReady(View adContainer);
}
