/*
 * Adds a user, a credit card and a subscription in one request, then saves the returned symmetric
 * key and copies the subscription fields into the shared subscription. The constructor adds the
 * card data, with the card number as given, and writes the card's zip and email into the shared
 * contact info. It then adds user params, amount, currency, the shared subscription's period and
 * recurrence, the transaction id, the signature and device params. The reply is sent and read
 * without an encrypted app key, and execute returns null.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.ContactInfo;
import com.elnerio.android.lib.model.CreditCard;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.ZooZSubscription;
import com.elnerio.android.lib.model.enums.SubscriptionStatus;
import com.elnerio.android.lib.util.ApiException;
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
public final class UserCreditCardSubscription extends RequestBase{
	
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
	
	public UserCreditCardSubscription(Context context, CreditCard card ,double amount, String currencyCode, String trxGuid) {
		super(context);
		
		// The card number is added without Crypto.encrypt, unlike CreditCardSubscription.
		addParam("cardNumber", card.getCardNumber());
		addParam("cvvNumber", card.getCvv());
		addParam("expirationDate", dateFormat.format(card.getExpirationDate()));
		addParam("cardHolderName", card.getCardHolderName());
        ContactInfo contactInfo = BaseRequest.getInstance().getContactInfo();
        addParam("userIdNumber", card.getUserId());
        contactInfo.put("addressZip", card.getZip());
        contactInfo.put("email", card.getEmail());
        BaseRequest.getInstance().setContactInfo(contactInfo);
        addUserParams();
        addParam("amount",String.valueOf(amount));
        addParam("currencyCode",currencyCode);
        // A subscription must already be set on the shared BaseRequest, or reading its fields
        // throws a NullPointerException.
        ZooZSubscription subscription = BaseRequest.getInstance().getSubscription();
		addParam("periodNumber", String.valueOf(subscription.getPeriodNumber()));
		// The period unit is sent by enum constant name, where CreditCardSubscription uses
		// String.valueOf on it.
		addParam("periodUnit", subscription.getPeriodUnit().name());
		addParam("recurring", String.valueOf(subscription.getRecurrence()));
    	addParam("trxGUID",trxGuid);
    	addSignature();
		addDeviceParams();
        
	}
	@Override
	protected final String getAction() {
		return "addUserAndCreditCardAndSubscription";
	}
	
	@Override
	public final Object execute() throws ApiException {
		return processSubscriptionResponse();
	}

	public final PaymentResult processSubscriptionResponse() throws ApiException{
		// Uses the send overload that takes only the params, with no encrypted app key or url.
		JSONObject response = HttpClient.getInstance().send(params);
		try {
			JSONObject json = ResponseParser.parse(response);
			
			// A returned key is stored under SYMMETRIC_KEY, where the other requests read it when
			// they encrypt the app key.
			if(!json.isNull("symmetricKey")) {
				String key = json.getString("symmetricKey");
				PreferenceStore.put(context, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY", key);	
			}
			
			ZooZSubscription subscription = BaseRequest.getInstance().getSubscription(); 
			
			// Only fields present and non-null are copied, and SubscriptionStatus.valueOf throws
			// IllegalArgumentException for an unknown name, outside this catch.
			if(!json.isNull("subscriptionID"))
				subscription.setSubscriptionId(json.getString("subscriptionID"));
			if(!json.isNull("subscriptionDisplayID"))
				subscription.setSubscriptionDisplayId(json.getInt("subscriptionDisplayID"));
			if(!json.isNull("subscriptionStatus"))
				subscription.setSubscriptionStatus(SubscriptionStatus.valueOf(json.getString("subscriptionStatus")));
			
			BaseRequest.getInstance().setSubscription(subscription);

		} catch (JSONException e) {
			throw new ApiException(e.getMessage());
		}
		// Callers read the outcome from the shared subscription, not from the return value.
		return null;
	}
}
