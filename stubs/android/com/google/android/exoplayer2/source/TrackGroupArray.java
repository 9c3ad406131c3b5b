// Stand-in for ExoPlayer 2.9's TrackGroupArray (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray(0);

    /** The number of track groups. */
    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
