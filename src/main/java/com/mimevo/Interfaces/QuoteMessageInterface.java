/*
 * Callback carrying a message id, its text and the sender's name for quoting.
 */
package com.mimevo.Interfaces;

public interface QuoteMessageInterface {
    void quoteMessage(String messageId, String chat, String senderName);
}
