/*
 * Empty class: it declares no fields or methods of its own.
 */
package com.elnerio.android.lib.model;

public class CheckoutInfo {
}
