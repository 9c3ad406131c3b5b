/*
 * Gson fills result by reflection, since there is no setter, and leaves it null when the key is
 * missing.
 */
package com.mimevo.Models.myAlumniClubs;

import java.util.List;

/**
 * Gson form of the alumni clubs reply; only its result list is read.
 */
public class MyAlumniClubsPojo {

    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }
}
