// Stand-in for ExoPlayer 2.9's TrackSelectionArray (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
    /** The number of selections. */
    public final int length;

    public TrackSelectionArray(int length) {
        this.length = length;
    }
}
