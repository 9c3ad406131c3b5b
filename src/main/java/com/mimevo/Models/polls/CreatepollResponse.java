/*
 * Holds the reply to create_poll, which Gson builds from the raw body that
 * RetrofitInterface.create_poll returns.
 */
package com.mimevo.Models.polls;

import java.util.List;

/**
 * Gson reply of create_poll; result[0].id is the new poll's id.
 */
public class CreatepollResponse {

    private boolean error;
    private String message;
    /**
     * Gson leaves this field null when the key is absent, so check for null and for an empty list
     * before reading index 0.
     */
    private List<Result> result;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        private String id;

        public String getId() {
            return id;
        }
    }
}
