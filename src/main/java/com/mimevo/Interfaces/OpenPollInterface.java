/*
 * Callback to open a poll, given its list position and its id.
 */
package com.mimevo.Interfaces;

public interface OpenPollInterface {
    void openPoll(int pos, String Id);
}
