// Stand-in for ExoPlayer 2.9's DefaultTrackSelector (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
    /**
     * The factory is ignored, unlike ExoPlayer.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
