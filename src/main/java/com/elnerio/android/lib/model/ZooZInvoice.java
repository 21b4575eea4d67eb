/*
 * Holds the host's invoice number. RequestBase.addSessionParams sends it as invoiceNumber, or
 * sends null when no invoice is set.
 */
package com.elnerio.android.lib.model;

import java.io.Serializable;

public class ZooZInvoice implements Serializable {
    private String invoiceNumber;

    public String getInvoiceNumber() {
        return this.invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }
}
