/*
 * The status stored on a ZooZSubscription through setSubscriptionStatus.
 */
package com.elnerio.android.lib.model.enums;

public enum SubscriptionStatus {
    Active,
    Cancelled
}
