/*
 * Carries what a user enters to share a booking by email, as plain fields with getters and
 * setters. Reference has only a setter, so it can be written here but not read back.
 */
package com.velnovan.byhours.model;

/**
 * A booking to be shared by email: recipient, names, message, and whether the price is sent
 * (send_price 1) or hidden (0).
 */
public class SharedBook {

    private String email;
    private String from_name;
    private String to_name;
    private String message;
    /**
     * An int rather than a boolean; only 1 and 0 have the meaning given above.
     */
    private int send_price;
    private String reference;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getSend_price() {
        return send_price;
    }

    public void setSend_price(int send_price) {
        this.send_price = send_price;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }
}
