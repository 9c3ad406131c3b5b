/*
 * Holds one card's fields as strings, all set by hand with no checks. id, card_token and card_id
 * are separate values, and none is derived from another.
 */
package com.mimevo.Models;

/**
 * A linked card; is_default is "1" for the default card.
 */
public class LinkedCard {

    private String id;
    /**
     * A String, so leading zeros survive and no digit check is made.
     */
    private String card_num;
    private String card_token;
    private String card_type;
    private String name_on_card;
    /**
     * Compare with "1".equals(getIs_default()), which gives false for null; == on strings compares
     * references and can miss an equal value read from the server.
     */
    private String is_default;
    private String card_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCard_num() {
        return card_num;
    }

    public void setCard_num(String card_num) {
        this.card_num = card_num;
    }

    public String getCard_token() {
        return card_token;
    }

    public void setCard_token(String card_token) {
        this.card_token = card_token;
    }

    public String getCard_type() {
        return card_type;
    }

    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    public String getName_on_card() {
        return name_on_card;
    }

    public void setName_on_card(String name_on_card) {
        this.name_on_card = name_on_card;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }
}
