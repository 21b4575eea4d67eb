/*
 * Sends a request that adds a credit card together with a subscription, then copies the
 * subscription fields from the reply into the shared subscription. The constructor gathers the
 * card data, with the card number encrypted under the symmetric key kept in preferences. It also
 * writes zip and email into the shared contact info, and adds the amount, currency, transaction id
 * and the shared subscription's period and recurrence, with device params and the signature last.
 * execute sends these params with the app key encrypted under the same key, saves any new
 * symmetric key the server returns, updates the shared subscription and returns null.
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
public final class CreditCardSubscription extends RequestBase{
	
	/**
	 * Formats the expiration as a two-digit month, a hyphen and a two-digit year; each instance
	 * has its own formatter.
	 */
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("MM-yy");
	
	/**
	 * Read once in the constructor and reused when the app key is encrypted, so a key stored from
	 * this request's own reply only affects later requests.
	 */
	private String symmetricKey;
	
	public CreditCardSubscription(Context context, double amount,String currencyCode, String trxGuid, CreditCard creditCard) throws ApiException{
		super(context);
		symmetricKey = PreferenceStore.get(context,PreferenceStore.PREFS_NAME,"SYMMETRIC_KEY");
		//Add values from card object
		addParam("cvvNumber", creditCard.getCvv());
		addParam("expirationDate", dateFormat.format(creditCard.getExpirationDate()));
		addParam("cardHolderName", creditCard.getCardHolderName());
        // Only the card number goes through Crypto.encrypt; the cvv and holder name are added as
        // given.
        addParam("cardNumber", Crypto.encrypt(creditCard.getCardNumber(), symmetricKey));
        // The shared contact info is fetched, changed and set back before addUserParams is called,
        // so zip and email from the card are in place by then.
        ContactInfo contactInfo = BaseRequest.getInstance().getContactInfo();
        addParam("userIdNumber", creditCard.getUserId());
        contactInfo.put("addressZip", creditCard.getZip());
        contactInfo.put("email", creditCard.getEmail());
        BaseRequest.getInstance().setContactInfo(contactInfo);
        
        addUserParams();
        addParam("pinCode",Crypto.hash(null));
		addParam("amount",String.valueOf(amount));
        addParam("currencyCode",currencyCode);
		addParam("trxGUID",trxGuid);
		// A subscription must already be set on the shared BaseRequest, or reading its period
		// fields throws a NullPointerException.
		ZooZSubscription subscription = BaseRequest.getInstance().getSubscription();
		addParam("periodNumber", String.valueOf(subscription.getPeriodNumber()));
		addParam("periodUnit", String.valueOf(subscription.getPeriodUnit()));
		addParam("recurring", String.valueOf(subscription.getRecurrence()));
		addDeviceParams();
		// The signature is added after every other param.
		addSignature();
	}
	
	@Override
	protected final String getAction() {
		return "addCreditCardAndSubscription";
	}
	
	@Override
	public final Object execute() throws ApiException {
		return processSubscriptionResponse();
	}
	
	public final PaymentResult processSubscriptionResponse() throws ApiException{
		String encryptedAppKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"), symmetricKey);
		JSONObject response = HttpClient.getInstance().send(params, encryptedAppKey, url);
		try {
			JSONObject json = ResponseParser.parse(response);
			// A symmetric key in the reply replaces the stored one for later requests.
			if(!json.isNull("symmetricKey")) {
				String key = json.getString("symmetricKey");
				PreferenceStore.put(context, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY", key);	
			}
			
			ZooZSubscription subscription = BaseRequest.getInstance().getSubscription(); 
			
			// Each field is copied only when present and non-null, so missing fields keep their
			// earlier values; SubscriptionStatus.valueOf throws IllegalArgumentException for an
			// unknown name, which this catch does not wrap.
			if(!json.isNull("subscriptionID"))
				subscription.setSubscriptionId(json.getString("subscriptionID"));
			if(!json.isNull("subscriptionDisplayID"))
				subscription.setSubscriptionDisplayId(json.getInt("subscriptionDisplayID"));
			if(!json.isNull("subscriptionStatus"))
				subscription.setSubscriptionStatus(SubscriptionStatus.valueOf(json.getString("subscriptionStatus")));
			
			BaseRequest.getInstance().setSubscription(subscription);

		} catch (JSONException e) {
			// Only the JSON error message is kept in the ApiException.
			throw new ApiException(e.getMessage());
		}
		
		// The outcome is reached through the shared subscription, not through the return value.
		return null;
	}

}
