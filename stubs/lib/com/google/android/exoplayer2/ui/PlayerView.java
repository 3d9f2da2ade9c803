// Stand-in for ExoPlayer's PlayerView (ExoPlayer is not served by any registry): a FrameLayout that draws no video and
// has no controller, so the player and the controller setting it is given are not kept.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    public PlayerView(Context context) {
        super(context);
    }

    public void setPlayer(Player player) {
    }

    public void setControllerAutoShow(boolean controllerAutoShow) {
    }
}
