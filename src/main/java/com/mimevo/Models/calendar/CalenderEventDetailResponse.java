/*
 * Holds the reply for one event: Result wraps the event detail and the lists of users who answered
 * going and not going. Gson maps JSON keys to field names, not getters, so renaming a field such
 * as from_date breaks the mapping while renaming getFromDate does not. The nested classes are
 * static so Gson can build them without an enclosing instance.
 */
package com.mimevo.Models.calendar;

import java.util.List;

/**
 * Gson reply of getEventDetail. Dates are "yyyy-MM-dd" and times "HH:mm:ss", in UTC.
 */
public class CalenderEventDetailResponse {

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
        private EventDetail event_detail;
        /**
         * Null when the key is absent, so check it before iterating, as with not_going_users.
         */
        private List<GoingUser> going_users;
        private List<NotGoingUser> not_going_users;

        public EventDetail getEventDetail() {
            return event_detail;
        }

        public List<GoingUser> getGoingUsers() {
            return going_users;
        }

        public List<NotGoingUser> getNotGoingUsers() {
            return not_going_users;
        }
    }

    public static class EventDetail {
        private String title;
        private String first_name;
        private String email;
        private String profile;
        private String location;
        private String description;
        /**
         * Join this with from_time and parse the result in UTC before showing it in local time.
         * For example, 23:30:00 UTC is 18:30 the same day at UTC-5 but 01:30 the next day at
         * UTC+2, so the local date can differ from this one.
         */
        private String from_date;
        private String from_time;
        private String to_date;
        private String to_time;
        private String going_status;

        public String getTitle() {
            return title;
        }

        public String getFirstName() {
            return first_name;
        }

        public String getEmail() {
            return email;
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
    }

    public static class GoingUser {
        private String user_id;
        private String first_name;
        private String email;
        private String profile;

        public String getUserId() {
            return user_id;
        }

        public String getFirstName() {
            return first_name;
        }

        public String getEmail() {
            return email;
        }

        public String getProfile() {
            return profile;
        }
    }

    /** A user who answered "not going": the same fields as a going one. */
    public static class NotGoingUser extends GoingUser {
    }
}
