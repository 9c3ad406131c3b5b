/*
 * Holds the reply to getPollDetail, the poll that a list item's poll_id selects. Each numbered
 * option pairs with the count of the same number. Options 3 and 4 may be blank, which is why blank
 * options are left out when the choices are built. All counts arrive as strings, so a screen must
 * parse them before doing any arithmetic.
 */
package com.mimevo.Models.polls;

import java.util.List;

/**
 * Gson reply of getPollDetail; only result[0] is used. An empty option is not offered.
 */
public class PollsDetailResponse {

    private boolean error;
    private String message;
    /**
     * Check for null and for an empty list before reading the first element.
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
        private String question;
        private String first_name;
        private String expiration_date;
        /**
         * option1 to option4 line up one to one with count1 to count4, and vote sends four counts
         * back in the same order.
         */
        private String option1;
        private String option2;
        private String option3;
        private String option4;
        private String count1;
        private String count2;
        private String count3;
        private String count4;
        /**
         * total_count is a separate server value and is not summed from the four counts here, so a
         * share such as 3 of 12 (25%) needs both numbers parsed and a guard against a zero total.
         */
        private String total_count;

        public String getQuestion() {
            return question;
        }

        public String getFirstName() {
            return first_name;
        }

        public String getExpirationDate() {
            return expiration_date;
        }

        public String getOption1() {
            return option1;
        }

        public String getOption2() {
            return option2;
        }

        public String getOption3() {
            return option3;
        }

        public String getOption4() {
            return option4;
        }

        public String getCount1() {
            return count1;
        }

        public String getCount2() {
            return count2;
        }

        public String getCount3() {
            return count3;
        }

        public String getCount4() {
            return count4;
        }

        public String getTotalCount() {
            return total_count;
        }
    }
}
