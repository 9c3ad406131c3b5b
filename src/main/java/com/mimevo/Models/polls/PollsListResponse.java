/*
 * Holds the poll list from getPolls, which is a GET with no parameters. Each item's poll_id is the
 * key that getPollDetail and vote take. Its expiration_date can be shown in device time with
 * DateUtils.deviceTime.
 */
package com.mimevo.Models.polls;

import java.util.List;

/**
 * Gson reply of getPolls; expiration_date is "yyyy-MM-dd HH:mm:ss" UTC, profile a relative path.
 */
public class PollsListResponse {

    private boolean error;
    private String message;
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
        /**
         * poll_id is the value to pass as poll_id to getPollDetail and vote.
         */
        private String poll_id;
        private String first_name;
        private String question;
        private String expiration_date;
        private String profile;

        public String getPollId() {
            return poll_id;
        }

        public String getFirstName() {
            return first_name;
        }

        public String getQuestion() {
            return question;
        }

        public String getExpirationDate() {
            return expiration_date;
        }

        public String getProfile() {
            return profile;
        }
    }
}
