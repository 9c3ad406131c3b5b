// Stand-in for ExoPlayer 2.9's DefaultExtractorsFactory (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
