/*
 * A serializable subscription plan. The constructor fixes the period and the number of charges.
 * The server's id, the display id and the status are set later through setters; until then they
 * are null, 0 and null.
 */
package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.enums.SubscriptionStatus;

import java.io.Serializable;

public class ZooZSubscription implements Serializable {
    /**
     * The unit of one period: with periodNumber 2 and Month, a charge falls every two months.
     */
    public enum PeriodUnit {
        Day,
        Week,
        Month,
        Year
    }

    private String subscriptionId;
    /**
     * Display id and status have setters only, so nothing in this class reads them back.
     */
    private int subscriptionDisplayId;
    private SubscriptionStatus subscriptionStatus;
    private int periodNumber;
    private PeriodUnit periodUnit;
    /**
     * The number of charges: recurrence 6 on a two-month period gives six charges.
     */
    private int recurrence;

    /**
     * A subscription charged every periodNumber periodUnits, recurrence times.
     */
    public ZooZSubscription(int periodNumber, PeriodUnit periodUnit, int recurrence) {
        this.periodNumber = periodNumber;
        this.periodUnit = periodUnit;
        this.recurrence = recurrence;
    }

    public String getSubscriptionId() {
        return this.subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public void setSubscriptionDisplayId(int subscriptionDisplayId) {
        this.subscriptionDisplayId = subscriptionDisplayId;
    }

    public void setSubscriptionStatus(SubscriptionStatus subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public int getPeriodNumber() {
        return this.periodNumber;
    }

    public PeriodUnit getPeriodUnit() {
        return this.periodUnit;
    }

    public int getRecurrence() {
        return this.recurrence;
    }
}
