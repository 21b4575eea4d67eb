/*
 * Holds a list of promo groups and a Moment; with no constructor, both stay null until their
 * setters run.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

public class PromosData {
    private ArrayList<GroupPromos> groupsList;
    private Moment moment;

    public ArrayList<GroupPromos> getGroupsList() {
        return groupsList;
    }

    public void setGroupsList(ArrayList<GroupPromos> groupsList) {
        this.groupsList = groupsList;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }
}
