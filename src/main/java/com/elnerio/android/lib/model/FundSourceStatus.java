/*
 * A fund source starts PENDING and becomes APPROVED once the server answers.
 */
package com.elnerio.android.lib.model;

public enum FundSourceStatus {
    PENDING,
    APPROVED
}
