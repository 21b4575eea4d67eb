/*
 * Pairs a list of GroupDestacados with one Moment; both are null until set, and getGroupsList
 * returns the stored list itself, not a copy.
 */
package com.velnovan.byhours.model;

import java.util.ArrayList;

public class DestacadosData {

    private ArrayList<GroupDestacados> groupsList;
    private Moment moment;

    public ArrayList<GroupDestacados> getGroupsList() {
        return groupsList;
    }

    public void setGroupsList(ArrayList<GroupDestacados> groupsList) {
        this.groupsList = groupsList;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }
}
