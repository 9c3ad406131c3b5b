/*
 * Callbacks for taps in a chat list; most pass the item position, profile taps pass a user id, one
 * passes image strings.
 */
package com.mimevo.Interfaces;

import java.util.ArrayList;

public interface ChatAdapterClickListeners
{
    void onImageClick(int position);
    void onAudioClick(int position);
    void onVideoClick(int position);
    void onViewProfileClick(String uid);
    void onLikeClick(int position);
    void onViewAllLikedPersonClick(int position);
    void onImgData(ArrayList<String> imgList);
}
