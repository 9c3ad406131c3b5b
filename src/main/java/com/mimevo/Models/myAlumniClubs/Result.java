/*
 * Holds one alumni club record read from the server's JSON. Each field keeps the server's
 * snake_case key so that Gson can fill it by name, and the camelCase getters only read those
 * fields. The class has no setters and no constructor, so values arrive only through
 * deserialization. Any key missing from the JSON leaves its field null. Every value is a String,
 * including dates, percentages and account numbers, so callers parse them themselves.
 */
package com.mimevo.Models.myAlumniClubs;

/**
 * One alumni club (fundraiser) with its business, owner and bank details, as Gson maps it.
 */
public class Result {

    /**
     * Gson matches these field names to JSON keys exactly, so renaming a field stops it from being
     * filled unless the new name is annotated with the old key.
     */
    private String business_name;
    private String legal_business_name;
    private String business_type;
    private String industry;
    private String state_of_corporation;
    private String tax_id;
    private String business_start_date;
    private String phone;
    private String email;
    private String website;
    private String business_address;
    private String postal_code;
    private String city;
    private String state;
    private String description;
    private String logo;
    /**
     * The fields from first_name through ownership_percent describe one person attached to the
     * business.
     */
    private String first_name;
    private String last_name;
    private String title;
    private String work_phone;
    private String primary_email;
    private String more_business;
    private String individual_primary;
    private String social_security_number;
    private String birth_date;
    /**
     * ownership_percent arrives as text, so parse it and handle null or blank before doing any
     * arithmetic with it.
     */
    private String ownership_percent;
    /**
     * The comp_ow_ group repeats the person fields (name, title, contact, identity number, birth
     * date, ownership and address) for a second entry.
     */
    private String comp_ow_fname;
    private String comp_ow_lname;
    private String comp_ow_title;
    private String comp_ow_phone;
    private String comp_ow_email;
    private String comp_ow_social_security_number;
    private String comp_ow_birth_date;
    private String comp_ow_ownership_percent;
    private String comp_ow_postal_code;
    private String comp_ow_city;
    private String comp_ow_state;
    private String comp_ow_address;
    private String bank_name;
    /**
     * routine_numer and account_numer are spelled exactly like the JSON keys, so correcting the
     * spelling here would leave them null.
     */
    private String routine_numer;
    private String account_numer;

    public String getBusinessName() {
        return business_name;
    }

    public String getLegalBusinessName() {
        return legal_business_name;
    }

    public String getBusinessType() {
        return business_type;
    }

    public String getIndustry() {
        return industry;
    }

    public String getStateOfCorporation() {
        return state_of_corporation;
    }

    public String getTaxId() {
        return tax_id;
    }

    public String getBusinessStartDate() {
        return business_start_date;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getBusinessAddress() {
        return business_address;
    }

    public String getPostalCode() {
        return postal_code;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkPhone() {
        return work_phone;
    }

    public String getPrimaryEmail() {
        return primary_email;
    }

    public String getMoreBusiness() {
        return more_business;
    }

    public String getIndividualPrimary() {
        return individual_primary;
    }

    public String getSocialSecurityNumber() {
        return social_security_number;
    }

    public String getBirthDate() {
        return birth_date;
    }

    public String getOwnershipPercent() {
        return ownership_percent;
    }

    public String getCompOwFname() {
        return comp_ow_fname;
    }

    public String getCompOwLname() {
        return comp_ow_lname;
    }

    public String getCompOwTitle() {
        return comp_ow_title;
    }

    public String getCompOwPhone() {
        return comp_ow_phone;
    }

    public String getCompOwEmail() {
        return comp_ow_email;
    }

    public String getCompOwSocialSecurityNumber() {
        return comp_ow_social_security_number;
    }

    public String getCompOwBirthDate() {
        return comp_ow_birth_date;
    }

    public String getCompOwOwnershipPercent() {
        return comp_ow_ownership_percent;
    }

    public String getCompOwPostalCode() {
        return comp_ow_postal_code;
    }

    public String getCompOwCity() {
        return comp_ow_city;
    }

    public String getCompOwState() {
        return comp_ow_state;
    }

    public String getCompOwAddress() {
        return comp_ow_address;
    }

    public String getBankName() {
        return bank_name;
    }

    /**
     * The getter names keep the key's spelling, which ties every caller to it.
     */
    public String getRoutineNumer() {
        return routine_numer;
    }

    public String getAccountNumer() {
        return account_numer;
    }
}
