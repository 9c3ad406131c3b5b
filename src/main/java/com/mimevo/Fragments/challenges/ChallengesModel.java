/*
 * Plain bean for one challenge. Every value is a String except adapterType. Nothing is parsed,
 * validated or derived here, so date comparisons and amount arithmetic are left to callers.
 */
package com.mimevo.Fragments.challenges;

/**
 * A challenge; dates are "yyyy-MM-dd HH:mm:ss", challenge_type is "0" banner, "1" bonus, "2" college.
 */
public class ChallengesModel {

    private String id;
    private String name;
    private String type;
    private String image;
    private String about;
    /**
     * Held as text; callers must parse it and handle null before doing any arithmetic.
     */
    private String amount;
    private String start_date;
    private String end_date;
    private String top_banner;
    private String description;
    private String terms_and_conditions;
    /**
     * Carried alongside start_date and end_date; no comparison with them happens in this class.
     */
    private String serverDate;
    /**
     * Stored as text, so callers must compare it with equals against "0", "1" or "2", not as an
     * int.
     */
    private String challenge_type;
    /**
     * An int that defaults to 0 when never set; it is separate from challenge_type, and neither is
     * derived from the other.
     */
    private int adapterType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getTop_banner() {
        return top_banner;
    }

    public void setTop_banner(String top_banner) {
        this.top_banner = top_banner;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTerms_and_conditions() {
        return terms_and_conditions;
    }

    public void setTerms_and_conditions(String terms_and_conditions) {
        this.terms_and_conditions = terms_and_conditions;
    }

    public String getServerDate() {
        return serverDate;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public String getChallenge_type() {
        return challenge_type;
    }

    public void setChallenge_type(String challenge_type) {
        this.challenge_type = challenge_type;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }
}
