/*
 * Sends the same e-wallet open-payment action as EWalletOpenPayment, but sends it with the app key
 * encrypted under the stored symmetric key. The reply also fills a payment id and token. The
 * constructor reuses or creates the shared transaction GUID and adds the shared amount and
 * currency, the GUID, the option name, and the device, user and signature params. On reply, the
 * Qiwi and Dwolla types get a type-specific result whose redirect, reference or checkout ids are
 * also copied into the SELECTED_FUND_SOURCE object. Unlike EWalletOpenPayment, a symmetric key in
 * the reply is not saved.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.DwollaFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.QiwiFundSource;
import com.elnerio.android.lib.model.enums.FundSourceType;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.ResponseParser;
import com.elnerio.android.lib.util.StringUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits an account open payment request 
 *
 */
public final class EWalletPayment extends RequestBase{
	
	/**
	 * Decides which response branch runs and is also sent as the payment option.
	 */
	private FundSourceType paymentType;

	public EWalletPayment(Context context, FundSourceType fundSourceType) {
		super(context);
		
		// A new random UUID is stored only when no GUID exists, so repeated requests share one
		// transaction id.
		if (StringUtils.isEmpty(BaseRequest.getInstance().getString("TRX_GUID"))) {
        	BaseRequest.getInstance().put("TRX_GUID", UUID.randomUUID().toString());
        }
		
		String trxGuid = BaseRequest.getInstance().getString("TRX_GUID");
		
		paymentType = fundSourceType;
		
        addParam("amount",BaseRequest.getInstance().getString("PAY_AMOUNT"));
        addParam("currencyCode",BaseRequest.getInstance().getString("CURRENCY_CODE"));
        addParam("trxGUID",trxGuid);
        addParam("paymentOption", fundSourceType.name());

		addDeviceParams();
		addUserParams();
		addSignature();
	}

	@Override
	protected final String getAction() {
		return "addEWalletAndOpenPayment";
	}

	@Override
	public final Object execute() throws ApiException {
		return processPaymentResponse();
	}
	
	public final PaymentResult processPaymentResponse() throws ApiException{
		
		// The key is read at send time, so a key saved by any earlier reply is the one used.
		String symmetricKey = PreferenceStore.get(context, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"), symmetricKey);
		PaymentResult paymentResult = new PaymentResult();
		
		// Passes the encrypted app key and url to send, unlike the one-argument send in
		// EWalletOpenPayment.
		JSONObject response = HttpClient.getInstance().send(params, encryptedAppKey, url);
		FundSource fundSource = (FundSource)BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
		
		try{
			JSONObject json = ResponseParser.parse(response);
			// Qiwi and Dwolla replace the plain result with a subclass that carries the redirect
			// url or the checkout id; other types return the plain PaymentResult.
			switch(paymentType){
				case Qiwi:
					paymentResult = new QiwiPayment();
					((QiwiFundSource)fundSource).clearPending();
					
					if(!json.isNull("referenceId")) {
						String referenceId = json.getString("referenceId");
						if(fundSource != null && fundSource instanceof QiwiFundSource) {
							((QiwiFundSource)fundSource).setReferenceId(referenceId);
						}
					}
					
					if(!json.isNull("qiwiRedirectUrl")) {
						String redirectUrl = json.getString("qiwiRedirectUrl");
						((QiwiPayment)paymentResult).setRedirectUrl(redirectUrl);
						if(fundSource != null && fundSource instanceof QiwiFundSource) {
							((QiwiFundSource)fundSource).setRedirectUrl(redirectUrl);
						}
					}
					break;
				
				case Dwolla:
					paymentResult = new DwollaPayment();
					((DwollaFundSource)fundSource).clearPending();
					
					if(!json.isNull("checkoutId")) {
						String checkoutId = json.getString("checkoutId");
						((DwollaPayment)paymentResult).setCheckoutId(checkoutId);
						if(fundSource != null && fundSource instanceof DwollaFundSource) {
							((DwollaFundSource)fundSource).setCheckoutId(checkoutId);
						}
					}
					break;
					
				default:
					break;
			}
			
			// The fund source id is copied only onto Dwolla or Qiwi fund sources.
			if(!json.isNull("fundSourceId")) {
				int fundSourceId = json.getInt("fundSourceId");
				if(fundSource != null && (fundSource instanceof DwollaFundSource || fundSource instanceof QiwiFundSource) ) {
					fundSource.setFundSourceId(fundSourceId);
				}
			}
			
			// Payment id, token and status are each set only when present and non-null, so an
			// empty reply yields a result with none of them set.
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
			
			fundSource.clearPending();
		}catch(JSONException e){
			throw new ApiException(e.getMessage());
		}
		
		return paymentResult;
	}

}
