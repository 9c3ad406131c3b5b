/*
 * Callback carrying a message id, new text, chat type and list position for an edit.
 */
package com.mimevo.Interfaces;

public interface EditMessageInterface {
    void editMessage(String messageId, String message, String chatType, int position);
}
