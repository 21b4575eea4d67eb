/*
 * Adds a credit card or bank account as a payment option and pays with it in one request, then
 * reads the payment fields from the reply. The constructor builds the same source-specific params
 * as PaymentOptionAdd, encrypting the card number with the stored symmetric key and updating the
 * shared contact info for cards. It then adds user params, a pin code hash, amount, currency,
 * transaction id, device params and the signature. processPaymentResponse sends the params with
 * the app key encrypted under the same key and fills a payment result with id, token and status.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.BankAccount;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.ResponseParser;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a credit card request
 *
 */
public final class PaymentOptionPayment extends RequestBase{
	
	/**
	 * Each instance has its own formatter producing a two-digit month, a hyphen and a two-digit
	 * year.
	 */
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
	
	/**
	 * Read once at construction and reused when the app key is encrypted for sending.
	 */
	private String symmetricKey;
	
	public PaymentOptionPayment(Context context, FundSource fundSource ,double amount,String currencyCode, String trxGuid) throws ApiException{
		super(context);
		symmetricKey = PreferenceStore.get(context,PreferenceStore.PREFS_NAME,"SYMMETRIC_KEY");
		
		//Add values from card object
		if (fundSource instanceof CreditCard) {
			CreditCard creditCard = (CreditCard) fundSource;
			addParam("cvvNumber", creditCard.getCvv());
			addParam("expirationDate", dateFormat.format(creditCard.getExpirationDate()));
			addParam("cardHolderName", creditCard.getCardHolderName());
	        addParam("cardNumber", Crypto.encrypt(creditCard.getCardNumber(), symmetricKey));
	        // The shared contact info is changed and set back before addUserParams runs below.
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
			addParam("bankType", bankAccont.getType().name());
		}
        
        addUserParams();
        addParam("pinCode",Crypto.hash(null));
		// String.valueOf on a double always gives a decimal form, so an amount of 10 is sent as
		// "10.0".
		addParam("amount",String.valueOf(amount));
        addParam("currencyCode",currencyCode);
		addParam("trxGUID",trxGuid);
		addDeviceParams();
		addSignature();
	}
	
	@Override
	protected final String getAction() {
		return "addPaymentOptionAndPay";
	}
	
	@Override
	public final Object execute() throws ApiException {
		return processPaymentResponse();
	}
	
	public final PaymentResult processPaymentResponse() throws ApiException{
		String encryptedAppKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"), symmetricKey);
		JSONObject response = HttpClient.getInstance().send(params, encryptedAppKey,url);
		PaymentResult paymentResult = new PaymentResult();
		
		try {
			JSONObject json = ResponseParser.parse(response);
			
			// Each field is set only when present and non-null; with none present, the result has
			// no id, token or status.
			if(!json.isNull("paymentId")) {
				paymentResult.setPaymentId(json.getString("paymentId"));
			}
			
			if(!json.isNull("paymentToken")) {
				paymentResult.setPaymentToken(json.getString("paymentToken"));
			}
			
			if(!json.isNull("paymentStatus")) {
				// PaymentStatus.valueOf throws IllegalArgumentException for an unknown name, which
				// the JSONException catch does not wrap.
				paymentResult.setPaymentStatus(PaymentStatus.valueOf(json.getString("paymentStatus")));
			}

		} catch (JSONException e) {
			throw new ApiException(e.getMessage());
		}
		
		return paymentResult;
	}
}
