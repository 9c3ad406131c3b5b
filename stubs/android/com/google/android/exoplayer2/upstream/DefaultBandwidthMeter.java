// Stand-in for ExoPlayer 2.9's DefaultBandwidthMeter (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
