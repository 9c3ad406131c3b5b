// Stand-in for ExoPlayer 2.9's ExoPlayerFactory (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // The track selector is ignored, unlike ExoPlayer.
        return new SimpleExoPlayer(context);
    }
}
