// Stand-in for ExoPlayer 2.9's TransferListener (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
