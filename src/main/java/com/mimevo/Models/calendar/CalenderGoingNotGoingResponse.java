/*
 * Read by Gson into two private fields that have getters only; a reply without an error key leaves
 * it false.
 */
package com.mimevo.Models.calendar;

/**
 * Gson reply of going_notgoing.
 */
public class CalenderGoingNotGoingResponse {

    private boolean error;
    private String message;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
