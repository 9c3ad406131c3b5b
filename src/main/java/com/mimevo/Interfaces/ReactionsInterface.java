/*
 * Callback reporting a chosen emoticon for an item, with chat type and previously saved Reactions.
 */
package com.mimevo.Interfaces;

import com.mimevo.Activities.UserAndChat.chat.model.Reactions;

public interface ReactionsInterface {
    void reaction(String emoticonStr, String eventId, int position, String chatType, Reactions savedReactionList );
}
