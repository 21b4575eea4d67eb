/*
 * Checked exception with only a message, adding no fields beyond Exception.
 */
package com.velnovan.byhours.exceptions;

public class CodeVerificationException extends Exception {
	
	public CodeVerificationException(String message) {
		super(message);
	}

}
