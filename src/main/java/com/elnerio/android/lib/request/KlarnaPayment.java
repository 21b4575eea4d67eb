/*
 * Sends a Klarna add-and-pay request and turns the reply into a payment result. The constructor
 * passes the app key to the base request, adds user params, the amount, currency and transaction
 * id, the signature and device params, and then the personal number from the selected fund source.
 * processKlarnaResponse sends these params with the app key encrypted under the stored symmetric
 * key. It fills the payment id, token and status from the reply.
 */
package com.elnerio.android.lib.request;

import android.content.Context;

import com.elnerio.android.lib.BaseRequest;
import com.elnerio.android.lib.model.KlarnaFundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.enums.PaymentStatus;
import com.elnerio.android.lib.util.ApiException;
import com.elnerio.android.lib.util.Crypto;
import com.elnerio.android.lib.util.HttpClient;
import com.elnerio.android.lib.util.PreferenceStore;
import com.elnerio.android.lib.util.ResponseParser;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits a Klarna payment request
 *
 */
public final class KlarnaPayment extends RequestBase{

	public KlarnaPayment(Context context, String appKey, double amount, String currencyCode, String trxGuid) {
		// This constructor also passes the app key to the base request.
		super(context,appKey);

        addUserParams();
		addParam("amount",String.valueOf(amount));
        addParam("currencyCode",currencyCode);
		addParam("trxGUID",trxGuid);
		addSignature();
		addDeviceParams();
		//add the klarna fs pno
        KlarnaFundSource  klarnaFundSource = (KlarnaFundSource)BaseRequest.getInstance().get("SELECTED_FUND_SOURCE");
		// Goes straight into the params list as a BasicNameValuePair instead of through addParam.
		params.add(new BasicNameValuePair("klarnaPno", klarnaFundSource.getPersonalNumber()));
		
	}

	@Override
	protected final String getAction() {
		return "addKlarnaAndPay";
	}

	@Override
	public final Object execute() throws ApiException {
		return processKlarnaResponse();
	}
	
	public final PaymentResult processKlarnaResponse() throws ApiException{
		
		// The symmetric key is read when the request is sent, not when it is built.
		String symmetricKey = PreferenceStore.get(context, PreferenceStore.PREFS_NAME, "SYMMETRIC_KEY");
		String encryptedAppKey = Crypto.encrypt(BaseRequest.getInstance().getString("APP_KEY"), symmetricKey);
		PaymentResult result = new PaymentResult();
		
		JSONObject response = HttpClient.getInstance().send(params,encryptedAppKey,url);
		try{
			JSONObject json = ResponseParser.parse(response);
			
			// Each field is set only when present and non-null; with none present, the returned
			// result has no id, token or status.
			if(!json.isNull("paymentId")) {
				result.setPaymentId(json.getString("paymentId"));
			}
			
			if(!json.isNull("paymentToken")) {
				result.setPaymentToken(json.getString("paymentToken"));
			}
			
			if(!json.isNull("paymentStatus")) {
				result.setPaymentStatus(PaymentStatus.valueOf(json.getString("paymentStatus")));
			}
			
		}catch(JSONException e){
			// Only the JSON error message is kept in the ApiException.
			throw new ApiException(e.getMessage());
		}
		
		return result;
	}

}
