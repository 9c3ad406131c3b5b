package com.mimevo.Activities.UserAndChat.chat.chatUtils;

import android.widget.ImageView;

/**
 * Custom interface for loading thumbnail.
 */
public interface ThumbnailLoader {

    /**
     * Load the thumbnail to given imageView using url.
     *
     * @param imageView Reference of the ImageView.
     * @param url       URL of the thumbnail.
     */
    void loadThumbnail(ImageView imageView, String url);
}
