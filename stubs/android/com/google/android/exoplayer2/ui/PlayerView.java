// Stand-in for ExoPlayer 2.9's PlayerView (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** An empty black frame that holds its player; nothing is rendered. */
public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(Player player) {
        // This only stores the player; ExoPlayer's view also attaches it for video output and
        // controls.
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
