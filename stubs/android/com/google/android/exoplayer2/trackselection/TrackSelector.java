// Stand-in for ExoPlayer 2.9's TrackSelector (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
