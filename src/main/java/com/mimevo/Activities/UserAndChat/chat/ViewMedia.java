/*
 * Shows one media item full screen, given by the URL and type in the intent extras. An image goes
 * to an ImageView, while video and audio play in an ExoPlayer inside the video container. onCreate
 * binds the views, reads the extras and lets setView pick the branch. For playable media
 * initExoPlayer builds the player and its listener, and loadVideo registers that listener and
 * prepares the source. The progress bar follows loading and errors, and onDestroy releases the
 * player.
 */
package com.mimevo.Activities.UserAndChat.chat;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.mimevo.Activities.OtherActivities.BaseActivity;
import com.mimevo.R;
import com.mimevo.Utils.Func;
import com.mimevo.Utils.ImageUtils;

public class ViewMedia extends BaseActivity {

    public static final String KEY_MEDIA_URL = "media_url";
    public static final String KEY_MEDIA_TYPE = "media_type";

    private ConstraintLayout cl_video_view;
    private ImageView iv_media_image;
    private String media_url, media_type;

    private SimpleExoPlayer exoPlayer;
    private ExoPlayer.EventListener listener;
    private PlayerView exoPlayerView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_media);
        // init and getData must both run before setView, which needs the views and media_type.
        init();
        getData();
        setView();
        Func.set_title_to_trans_actionbar("", mContext, findViewById(R.id.toolbar1), true);
    }


    void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            media_url = bundle.getString(KEY_MEDIA_URL);
            media_type = bundle.getString(KEY_MEDIA_TYPE);
        }
    }

    void init() {
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        cl_video_view = findViewById(R.id.cl_video_view);
        iv_media_image = findViewById(R.id.iv_media_image);
    }

    /**
     * A type other than image, video or audio, in any case, changes no view and creates no player.
     */
    void setView() {
        if (media_type.equalsIgnoreCase("image")) {
            cl_video_view.setVisibility(View.GONE);
            iv_media_image.setVisibility(View.VISIBLE);
            ImageUtils.setImage(iv_media_image, media_url, mContext, R.color.border_color);
        } else if (media_type.equalsIgnoreCase("video") || media_type.equalsIgnoreCase("audio")) {
            iv_media_image.setVisibility(View.GONE);
            cl_video_view.setVisibility(View.VISIBLE);
            initExoPlayer();
            loadVideo();
        }
    }


    /**
     * The track selector adapts to bandwidth measured by the meter. The listener built here takes
     * effect only once loadVideo adds it.
     */
    private void initExoPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        exoPlayerView = findViewById(R.id.exoPlayer);
        exoPlayerView.setPlayer(exoPlayer);


        listener = new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                // The spinner is hidden once the source reports at least one track group.
                if (trackGroups.length > 0) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                // The spinner mirrors ExoPlayer's loading flag.
                if (isLoading) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // On a playback error the spinner is hidden and the player's message is shown in a
            // long toast.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(mContext, "Error: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }


            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onSeekProcessed() {

            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exoPlayer stays null for images, so it is released only when it was created.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    private void loadVideo() {
        if (checkInternetConnection()) {
            progressBar.setVisibility(View.VISIBLE);
            // The user agent string "HBCU APP" goes with each request. The null bandwidth
            // listener, handler and event listener mean no source events are reported.
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "HBCU APP"), null);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // ExtractorMediaSource plays progressive files read straight from the URL.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(media_url), dataSourceFactory, extractorsFactory, null, null);

            exoPlayer.addListener(listener);
            exoPlayer.prepare(mediaSource);
        } else {
            // Without a connection the player exists but is never prepared, so nothing loads.
            showToast(getString(R.string.NO_INTERNET));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
