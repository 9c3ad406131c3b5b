/*
 * Holds the reply to RetrofitInterface.vote, which carries only the error flag and the message.
 */
package com.mimevo.Models.polls;

/**
 * Gson reply of vote.
 */
public class PollResponse {

    private boolean error;
    private String message;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
