// Stand-in for ExoPlayer 2.9's SimpleExoPlayer (media player; the served versions lack the API ViewMedia calls).
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * A player that decodes nothing: prepare() reports, on the main looper, loading, then one track
 * and STATE_READY; or, for a media URI that cannot be opened (empty, or a file:// path that does
 * not exist), a source error.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int playbackState = STATE_IDLE;
    private boolean released;

    SimpleExoPlayer(Context context) {
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(MediaSource mediaSource) {
        final Uri uri = mediaSource instanceof ExtractorMediaSource ? ((ExtractorMediaSource) mediaSource).getUri() : null;
        post(new Event() {
            @Override
            public void send(Player.EventListener listener) {
                // playWhenReady is always reported as false, unlike ExoPlayer, which reports the
                // value set on the player.
                listener.onPlayerStateChanged(false, STATE_BUFFERING);
                listener.onLoadingChanged(true);
            }
        }, STATE_BUFFERING);
        String problem = problemWith(uri);
        if (problem != null) {
            final ExoPlaybackException error = ExoPlaybackException.createForSource(new FileNotFoundException(problem));
            post(new Event() {
                @Override
                public void send(Player.EventListener listener) {
                    listener.onPlayerError(error);
                    listener.onLoadingChanged(false);
                    listener.onPlayerStateChanged(false, STATE_IDLE);
                }
            }, STATE_IDLE);
            return;
        }
        post(new Event() {
            @Override
            public void send(Player.EventListener listener) {
                listener.onTracksChanged(new TrackGroupArray(1), new TrackSelectionArray(1));
                listener.onLoadingChanged(false);
                listener.onPlayerStateChanged(false, STATE_READY);
            }
        }, STATE_READY);
    }

    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void release() {
        released = true;
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private static String problemWith(Uri uri) {
        if (uri == null || uri.toString().isEmpty()) {
            return "no media URI";
        }
        // Only file URIs are checked, so any other scheme counts as playable; ExoPlayer would
        // instead report a load error for a source it cannot read.
        if ("file".equals(uri.getScheme()) && (uri.getPath() == null || !new File(uri.getPath()).exists())) {
            return uri.getPath() + ": open failed: ENOENT (No such file or directory)";
        }
        return null;
    }

    private interface Event {
        void send(Player.EventListener listener);
    }

    private void post(final Event event, final int state) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                playbackState = state;
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    event.send(listener);
                }
            }
        });
    }
}
