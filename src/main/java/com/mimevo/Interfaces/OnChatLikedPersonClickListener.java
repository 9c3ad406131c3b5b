/*
 * Click callback that identifies the tapped person by user id rather than position.
 */
package com.mimevo.Interfaces;

public interface OnChatLikedPersonClickListener
{
    void onChatLikedPersonClick(String uid);
}
