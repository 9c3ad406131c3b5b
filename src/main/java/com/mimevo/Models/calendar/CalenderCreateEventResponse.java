/*
 * Read by Gson, which sets the private fields by reflection since there are no setters. result
 * stays null when the reply lacks it, so check it before calling getId.
 */
package com.mimevo.Models.calendar;

/**
 * Gson reply of create_event; result.id is the new event's id.
 */
public class CalenderCreateEventResponse {

    private boolean error;
    private String message;
    private Result result;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String id;

        public String getId() {
            return id;
        }
    }
}
