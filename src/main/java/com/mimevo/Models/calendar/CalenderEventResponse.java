/*
 * Holds the event list reply: Result wraps event_list, and each EventList entry is one event's
 * text fields as Gson read them by field name. Unlike the detail reply, entries carry event_id but
 * no email, and going_status is the only field with a setter.
 */
package com.mimevo.Models.calendar;

import java.util.List;

/**
 * Gson reply of getEvents. Dates are "yyyy-MM-dd" and times "HH:mm:ss", in UTC; going_status is
 * "1" going, "0" not going.
 */
public class CalenderEventResponse {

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
        /**
         * Null when the reply lacks the key, so check it before iterating.
         */
        private List<EventList> event_list;

        public List<EventList> getEventList() {
            return event_list;
        }
    }

    public static class EventList {
        private String event_id;
        private String title;
        private String first_name;
        private String profile;
        private String location;
        private String description;
        private String from_date;
        private String from_time;
        private String to_date;
        private String to_time;
        private String going_status;

        public String getEventId() {
            return event_id;
        }

        public String getTitle() {
            return title;
        }

        public String getFirstName() {
            return first_name;
        }

        public String getProfile() {
            return profile;
        }

        public String getLocation() {
            return location;
        }

        public String getDescription() {
            return description;
        }

        public String getFromDate() {
            return from_date;
        }

        public String getFromTime() {
            return from_time;
        }

        public String getToDate() {
            return to_date;
        }

        public String getToTime() {
            return to_time;
        }

        public String getGoingStatus() {
            return going_status;
        }

        /**
         * Lets a row's answer change in place, for example to "1" or "0", while the other fields
         * stay as they were read. Compare with equals, since a null or any other value matches
         * neither code.
         */
        public void setGoingStatus(String going_status) {
            this.going_status = going_status;
        }
    }
}
