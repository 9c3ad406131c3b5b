// Stand-in for ExoPlayer 2.9's ExoPlayer (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    interface EventListener extends Player.EventListener {
    }

    void prepare(MediaSource mediaSource);
}
