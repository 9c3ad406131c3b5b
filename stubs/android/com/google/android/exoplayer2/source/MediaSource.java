// Stand-in for ExoPlayer 2.9's MediaSource (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
