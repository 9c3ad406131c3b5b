/*
 * Callback asking the implementer to delete the item at a position within a chat.
 */
package com.mimevo.Interfaces;

public interface DeleteMessageinterface {
    void delete(int position, String chatId);
}
