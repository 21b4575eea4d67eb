/*
 * Registers a user with a new card or bank account without charging it, sending the same
 * fund-source, session, device and user fields as the pay variant but with only a currency code
 * added. The reply is read solely for a symmetric key, which is saved to preferences; execute
 * returns null, so callers learn of failure only through ApiException.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.BankAccount;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.NewCreditCard;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.PreferenceStore;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddUserPaymentOptionRequest extends RequestBase {
    /**
     * Renders the expiry as a two-digit month and a two-digit year joined by a hyphen.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
    
    public AddUserPaymentOptionRequest(Context context, FundSource fs,
	    String currencyCode) {
	super(context);

	if (fs instanceof NewCreditCard) {
	    NewCreditCard cc = (NewCreditCard) fs;
	    addParam("cardNumber", cc.getCardNumber());
	    addParam("cvvNumber", cc.getCvv());
	    addParam("expirationDate", dateFormat.format(cc.getExpirationDate()));
	    addParam("cardHolderName", cc.getCardHolderName());

	    // Changes to the shared contact info are written back through setContactInfo, so later
	    // requests see this card's postal code and email.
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
	    // A null bank type fails here with NullPointerException before the request is sent.
	    addParam("bankType", ba.getType().name());
	}
	
	addSessionParams();
	addParam("currencyCode", currencyCode);
	addDeviceParams();
	addUserParams();
    }

    @Override
    protected final String getOperation() {
	return "addUserAndPaymentOption";
    }
    
    @Override
    public final Object execute() throws ApiException {
	return parseResponse();
    }

    public final PaymentResult parseResponse() throws ApiException {
	JSONObject response = com.elnerio.android.lib.util.HttpClient.getInstance().send(params);
	
	try {
	    JSONObject json = com.elnerio.android.lib.util.ResponseParser.parse(response);
	    
	    // The key is saved under SYMMETRIC_KEY in the PREFS_NAME preferences, where the secure
	    // requests read it back to encrypt the app key.
	    if (!json.isNull("symmetricKey")) {
		String symmetricKey = json.getString("symmetricKey");
		PreferenceStore.put(context, PreferenceStore.PREFS_NAME,
			"SYMMETRIC_KEY", symmetricKey);
	    }
	    
	} catch (JSONException e) {
	    throw new ApiException(e.getMessage());
	}

	// Returns null even when the call succeeds; only a thrown ApiException signals failure.
	return null;
    }
}
