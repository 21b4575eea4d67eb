/*
 * Builds and sends the request that registers a user together with a new card or bank account and
 * charges it in one call, then turns the reply into a PaymentResult. The constructor fills the
 * inherited parameter list in a fixed order: fund-source fields, session fields, amount, currency
 * and transaction GUID, then device and user fields. For a new card it also writes the postal code
 * and email into the shared contact info held by BaseRequest. The reply comes over the plain send
 * rather than sendSecure, and any symmetric key in it is saved to preferences for later secure
 * requests.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.BankAccount;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.NewCreditCard;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.PreferenceStore;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddUserPaymentOptionPayRequest extends RequestBase {
    /**
     * Formats the card expiry as a two-digit month and a two-digit year joined by a hyphen; each
     * request instance has its own formatter.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
    
    public AddUserPaymentOptionPayRequest(Context context, FundSource fs,
	    double amount, String currencyCode, String trxGuid) {
	super(context);
	
	// A fund source of any other type adds no fund-source fields, and the request still goes out
	// with only the common fields.
	if (fs instanceof NewCreditCard) {
	    NewCreditCard cc = (NewCreditCard) fs;
	    addParam("cardNumber", cc.getCardNumber());
	    addParam("cvvNumber", cc.getCvv());
	    addParam("expirationDate", dateFormat.format(cc.getExpirationDate()));
	    addParam("cardHolderName", cc.getCardHolderName());

	    // The contact info is read from the shared BaseRequest, changed and stored back, so the
	    // postal code and email outlive this request; the user id number goes into the request
	    // parameters instead.
	    ContactInfo ci = BaseRequest.getInstance().getContactInfo();
	    addParam("userIdNumber", cc.getUserId());
	    ci.put("addressZip", cc.getZip());
	    ci.put("email", cc.getEmail());
	    BaseRequest.getInstance().setContactInfo(ci);

	} else if (fs instanceof BankAccount) {
	    BankAccount ba = (BankAccount) fs;
	    addParam("bankAccountHolder", ba.getAccountHolder());
	    addParam("bankAccountNumber", ba.getAccountNumber());
	    addParam("bankCountry", ba.getCountry());
	    addParam("bankNumber", ba.getBankNumber());
	    addParam("paymentOption", ba.getPaymentOption());
	    
	    // Sends the enum constant's name, so a null type throws NullPointerException here during
	    // construction.
	    addParam("bankType", ba.getType().name());
	}
	
	addSessionParams();
	
	addParam("amount", String.valueOf(amount));
	addParam("currencyCode", currencyCode);
	addParam("trxGUID", trxGuid);
	addDeviceParams();
	addUserParams();
    }
    
    @Override
    protected final String getOperation() {
	return "addUserAndPaymentOptionAndPay";
    }

    @Override
    public final Object execute() throws ApiException {	
	return parseResponse();
    }
    
    public final PaymentResult parseResponse() throws ApiException {
	JSONObject response = com.elnerio.android.lib.util.HttpClient.getInstance().send(params);
	PaymentResult result = new PaymentResult();

	try {
	    JSONObject json = com.elnerio.android.lib.util.ResponseParser.parse(response);
	    
	    // A returned symmetric key replaces the stored one; the secure requests encrypt the app
	    // key with whatever is stored under this name.
	    if (!json.isNull("symmetricKey")) {
		String symmetricKey = json.getString("symmetricKey");
		PreferenceStore.put(context, PreferenceStore.PREFS_NAME,
			"SYMMETRIC_KEY", symmetricKey);
	    }
	    
	    if (!json.isNull("paymentId")) {
		result.setPaymentId(json.getString("paymentId"));
	    }
	    
	    if (!json.isNull("paymentToken")) {
		result.setPaymentToken(json.getString("paymentToken"));
	    }
	    
	    if (!json.isNull("paymentStatus")) {
		// valueOf throws IllegalArgumentException for a status with no matching constant, and only
		// JSONException is caught here.
		result.setPaymentStatus(PaymentStatus.valueOf(json
			.getString("paymentStatus")));
	    }
	    
	} catch (JSONException e) {
	    throw new ApiException(e.getMessage());
	}

	return result;
    }
}
