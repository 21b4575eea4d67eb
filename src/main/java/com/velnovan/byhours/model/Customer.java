/*
 * Holds a customer's contact, address and card details, and stores five of them in the app's
 * default SharedPreferences: name, surname, email, cp and gender. saveCustomerIntoPreferences
 * writes those keys and getUserFromPreferences reads the same keys back into a new Customer, so
 * the two must keep the key names in step. Neither method touches the address, phone, country,
 * conditions or card fields.
 */
package com.velnovan.byhours.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Customer {

    /**
     * Gender codes kept in the gender field and saved as an int; a Customer from the no-argument
     * constructor has gender 0, which matches neither.
     */
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    /**
     * Card brand ids for card_type_id; no method here checks card_type_id against them.
     */
    public static final int AMEX_CARD_TYPE_ID = 1;
    public static final int VISA_CARD_TYPE_ID = 12;
    public static final int MAESTRO_CARD_TYPE_ID = 8;
    public static final int MASTERCARD_CARD_TYPE_ID = 13;

    private String name;
    private String surname;
    private int gender;
    private String email;
    private String cp;
    private String street;
    private String city;
    private String phone;
    private int conditions;
    private int conditions2;

    private int country_id;
    private int card_type_id;
    /**
     * The expiry parts are strings, so a month such as "07" keeps its leading zero.
     */
    private String card_exp_year;
    private String card_exp_month;
    private String card_number;
    private String card_titular;
    private String card_cvc;
    /**
     * cardType and cardName are free strings kept apart from card_type_id; setting one does not
     * update the others.
     */
    private String cardType;


    private String cardName;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    /**
     * Sets only the five fields that the preferences hold; every other field stays null or 0.
     */
    public Customer(String name, String surname, String email, String cp, int gender) {
        this.name = name;
        this.surname = surname;
        this.email = email;
        this.cp = cp;
        this.gender = gender;

    }

    public Customer() {

    }

    public void setName(String nom) {
        name = nom;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String mail) {
        email = mail;
    }

    public String getEmail() {
        return email;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getCp() {
        return cp;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Missing keys become empty strings and gender defaults to MALE.
     */
    public static Customer getUserFromPreferences(Context context) {
        // The default preferences file belongs to the package, so reading through the application
        // context finds the same values whichever Context is passed in.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String name = preferences.getString("name", "");
        String apellido = preferences.getString("surname", "");
        String email = preferences.getString("email", "");
        String cp = preferences.getString("cp", "");
        int gender = preferences.getInt("gender", MALE);
        return new Customer(name, apellido, email, cp, gender);
    }

    /**
     * Writes the given customer, not this one, into the app-wide default preferences, keeping
     * their other keys.
     */
    public void saveCustomerIntoPreferences(Context context, Customer customer) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();

        // Appending "" turns a null field into the text "null", which getUserFromPreferences then
        // returns as is instead of an empty string.
        editor.putString("name", customer.getName() + "");
        editor.putString("surname", customer.getSurname() + "");
        editor.putString("email", customer.getEmail() + "");
        editor.putString("cp", customer.getCp() + "");
        // gender is stored with putInt to match the getInt read; storing it as another type would
        // make that read throw ClassCastException.
        editor.putInt("gender", customer.getGender());

        // commit writes synchronously, so the values are on disk when this method returns; its
        // boolean result is discarded.
        editor.commit();
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public int getConditions() {
        return conditions;
    }

    public void setConditions(int conditions) {
        this.conditions = conditions;
    }

    public int getConditions2() {
        return conditions2;
    }

    public void setConditions2(int conditions2) {
        this.conditions2 = conditions2;
    }

    public int getCard_type_id() {
        return card_type_id;
    }

    public void setCard_type_id(int card_type_id) {
        this.card_type_id = card_type_id;
    }

    public String getCard_exp_year() {
        return card_exp_year;
    }

    public void setCard_exp_year(String card_exp_year) {
        this.card_exp_year = card_exp_year;
    }

    public String getCard_exp_month() {
        return card_exp_month;
    }

    public void setCard_exp_month(String card_exp_month) {
        this.card_exp_month = card_exp_month;
    }

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getCard_titular() {
        return card_titular;
    }

    public void setCard_titular(String card_titular) {
        this.card_titular = card_titular;
    }

    public String getCard_cvc() {
        return card_cvc;
    }

    public void setCard_cvc(String card_cvc) {
        this.card_cvc = card_cvc;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
