/*
 * Holds one Book and one BookingConfirmation in a shared instance that getInstance creates on
 * first call; objects made with the public constructor keep their own separate values.
 */
package com.velnovan.byhours.gui.utils;

import com.velnovan.byhours.model.Book;
import com.velnovan.byhours.model.BookingConfirmation;

public class CheckoutHelper {

	static CheckoutHelper instance = null;

	Book book;
	BookingConfirmation bookConfirmation;
	
	public BookingConfirmation getBookConfirmation() {
		return bookConfirmation;
	}

	public void setBookConfirmation(BookingConfirmation bookConfirmation) {
		this.bookConfirmation = bookConfirmation;
	}

	public Book getBook() {
		return book;
	}

	public void setBook(Book book) {
		this.book = book;
	}

	public CheckoutHelper() {
	
	}

	public static CheckoutHelper getInstance() {
		if (instance == null) {
			instance = new CheckoutHelper();
		}
		return instance;
	}

}
