/*
 * Adds a credit card or bank account as a payment option without paying. The constructor encrypts
 * a card number with the stored symmetric key and copies the card's zip and email into the shared
 * contact info. For a bank account it adds holder, number, country, bank number, option and type.
 * Both paths then add user params, a pin code hash, currency, device params and the signature.
 * submitPaymentOption sends the params with the app key encrypted under the same key and does not
 * read the reply.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.BankAccount;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;

import java.text.SimpleDateFormat;

/**
 * Submits a payment option request
 *
 */
public final class PaymentOptionAdd extends RequestBase{
	
	/**
	 * Each instance has its own formatter producing a two-digit month, a hyphen and a two-digit
	 * year.
	 */
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
	
	/**
	 * Read once at construction; submitPaymentOption uses this same value to encrypt the app key.
	 */
	private String symmetricKey;
	
	public PaymentOptionAdd(Context context, FundSource fundSource ,String currencyCode) throws ApiException{
		super(context);
		symmetricKey = PreferenceStore.get(context,PreferenceStore.PREFS_NAME,"SYMMETRIC_KEY");
		//Add values from card object
		if (fundSource instanceof CreditCard) {
			CreditCard creditCard = (CreditCard) fundSource;
			addParam("cardNumber", Crypto.encrypt(creditCard.getCardNumber(), symmetricKey));
			addParam("cvvNumber", creditCard.getCvv());
			addParam("expirationDate", dateFormat.format(creditCard.getExpirationDate()));
			addParam("cardHolderName", creditCard.getCardHolderName());
	        // The shared contact info is updated and set back before addUserParams runs.
	        ContactInfo contactInfo = BaseRequest.getInstance().getContactInfo();
	        addParam("userIdNumber", creditCard.getUserId());
	        contactInfo.put("addressZip", creditCard.getZip());
	        contactInfo.put("email", creditCard.getEmail());
	        BaseRequest.getInstance().setContactInfo(contactInfo);
		}
		else if (fundSource instanceof BankAccount) {
			BankAccount bankAccont = (BankAccount) fundSource;
			addParam("bankAccountHolder", bankAccont.getAccountHolder());
			addParam("bankAccountNumber", bankAccont.getAccountNumber());
			addParam("bankCountry", bankAccont.getCountry());
			addParam("bankNumber", bankAccont.getBankNumber());
			addParam("paymentOption", bankAccont.getPaymentOption());
			// The bank type is sent by enum constant name; a null type throws a
			// NullPointerException here.
			addParam("bankType", bankAccont.getType().name());
		}
	       
        addUserParams();
        addParam("pinCode",Crypto.hash(null));
        addParam("currencyCode",currencyCode);
		addDeviceParams();
		addSignature();
	}
	
	@Override
	protected final String getAction() {
		return "addPaymentOption";
	}
	
	@Override
	public final Object execute() throws ApiException {
		return submitPaymentOption();
	}
	
	public final PaymentResult submitPaymentOption() throws ApiException{
		String encryptedAppKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"), symmetricKey);
		HttpClient.getInstance().send(params, encryptedAppKey,url);
		// The reply is not parsed, so the result is always null.
		return null;
	}
}
