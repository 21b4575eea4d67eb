package com.elnerio.android.lib.model;

import com.elnerio.android.lib.model.enums.FundSourceType;

/**
 * A way to pay. A new source is pending until the server has it; id is its place among the
 * user's saved sources (0 for a new one), fundSourceId the server's id.
 */
public abstract class FundSource {
    private final FundSourceType type;
    private final String name;
    private final int iconResId;
    private int id;
    private int fundSourceId;
    /**
     * Every source starts pending. Only update and clearPending change the status, and neither
     * ever sets it back to pending.
     */
    private FundSourceStatus status = FundSourceStatus.PENDING;

    protected FundSource(FundSourceType type, String name, int iconResId, int id) {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
        this.id = id;
    }

    public FundSourceType getType() {
        return this.type;
    }

    /**
     * This base class has no card number, so it answers null. Callers must allow for null.
     */
    public String getLastFourDigits() {
        return null;
    }

    public FundSourceStatus getStatus() {
        return this.status;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public String getName() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }

    public int getFundSourceId() {
        return this.fundSourceId;
    }

    public void setFundSourceId(int fundSourceId) {
        this.fundSourceId = fundSourceId;
    }

    /**
     * The server answered for this source: it is approved from now on.
     */
    public void update() {
        this.status = FundSourceStatus.APPROVED;
    }

    /**
     * The server took the source in: it is no longer pending.
     */
    public void clearPending() {
        // Only a pending source changes. Calling this again on an approved source has no further
        // effect.
        if (this.status == FundSourceStatus.PENDING) {
            this.status = FundSourceStatus.APPROVED;
        }
    }
}
