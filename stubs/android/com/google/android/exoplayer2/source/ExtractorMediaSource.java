// Stand-in for ExoPlayer 2.9's ExtractorMediaSource (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

/** Only holds the media URI for the player. */
public final class ExtractorMediaSource implements MediaSource {
    public interface EventListener {
        void onLoadError(java.io.IOException error);
    }

    private final Uri uri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // The factories, handler and listener are dropped, so onLoadError never fires, unlike
        // ExoPlayer.
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
