/*
 * Keeps one list of message strings per customer form field, from name through card_titular; each
 * list starts null.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

public class Errors {
    private ArrayList<String> name;
    private ArrayList<String> surname;
    private ArrayList<String> email;
    private ArrayList<String> cp;
    private ArrayList<String> card_number;
    private ArrayList<String> card_expiry;
    private ArrayList<String> card_cvc;
    private ArrayList<String> card_titular;
}
