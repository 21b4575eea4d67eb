/*
 * Checked exception holding only a message, so callers must catch or declare it.
 */
package com.velnovan.byhours.exceptions;

public class BookingException extends Exception {

	public BookingException(String message) {
		super(message);
	}

}
