// Stand-in for the payment (billing) server of the checkout library (host payments.checkout.example).
// It declines every payment (and every card authorization) until a test sets it to approve. Control call:
//   POST /standin/mode on that host with the body "approve" or "decline", e.g.
//   curl --cacert ... -d approve https://payments.checkout.example/standin/mode   (or http:// on port 80);
// it answers the mode in force ("approve"/"decline"); GET /standin/mode reads it. The mode holds in the
// stand-in process until the next control call, so a test that approves sets "decline" again when done.
// Requests: POST /mobile/ and /mobile/secure, form parameters, the call named by "operation" or "action";
// answers {"responseStatus":0,"responseObject":{...}} or {"responseStatus":-1,"responseObject":{"errorMessage":...}}.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PaymentHandler implements HttpHandler {

	private volatile boolean approve = false;
	private volatile String pinCode;
	private final AtomicInteger counter = new AtomicInteger(1000);
	private final String symmetricKey;

	public PaymentHandler() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		symmetricKey = Base64.getEncoder().encodeToString(key);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		boolean post = "POST".equals(exchange.getRequestMethod());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (path.equals("/standin/mode")) {
			if (post) {
				String mode = body.trim();
				if (!mode.equals("approve") && !mode.equals("decline")) {
					reply(exchange, 400, "text/plain", "Body must be approve or decline");
					return;
				}
				approve = mode.equals("approve");
			}
			reply(exchange, 200, "text/plain", approve ? "approve" : "decline");
		} else if (post && path.startsWith("/mobile/")) {
			Map<String, String> params = new HashMap<String, String>();
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			String call = params.containsKey("operation") ? params.get("operation") : params.get("action");
			reply(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(answer(call, params)));
		} else {
			reply(exchange, 404, "text/plain", "Not found: " + path);
		}
	}

	private JsonObject answer(String call, Map<String, String> params) {
		JsonObject o = new JsonObject();
		int n = counter.incrementAndGet();
		if (call == null) {
			return error("No operation given");
		}
		switch (call) {
		case "addPinCodeToDevice":
			pinCode = params.get("pinCode");
			return ok(o);
		case "checkPinCode":
			return pinCode != null && sha256(pinCode).equals(params.get("pinCode")) ? ok(o) : error("Wrong PIN code");
		case "deleteFundSource":
			return ok(o);
		case "cancelSubscription":
			o.addProperty("subscriptionStatus", "Cancelled");
			return ok(o);
		default:
			break;
		}
		if (!approve) {
			return error("Payment declined");
		}
		switch (call) {
		case "addUserAndPaymentOptionAndPay":
		case "addUserAndKlarnaAndPay":
		case "getPaymentStatusForCarrierBilling":
			o.addProperty("symmetricKey", symmetricKey);
			return ok(paid(o, n));
		case "addPaymentOptionAndPay":
		case "addKlarnaAndPay":
		case "doPay":
			return ok(paid(o, n));
		case "getPaymentStatusForEWallet":
			o.addProperty("paymentStatus", "Succeed");
			return ok(o);
		case "addEWalletAndOpenPayment":
			o.addProperty("symmetricKey", symmetricKey);
			o.addProperty("fundSourceId", n);
			if ("Qiwi".equals(params.get("paymentOption"))) {
				o.addProperty("referenceId", "REF-" + n);
				o.addProperty("qiwiRedirectUrl", "https://payments.checkout.example/qiwi/" + n);
			} else {
				o.addProperty("checkoutId", "CHK-" + n);
			}
			o.addProperty("paymentId", "PAY-" + n);
			o.addProperty("paymentToken", "TOK-" + n);
			o.addProperty("paymentStatus", "Pending");
			return ok(o);
		case "addUserAndPaymentOption":
			o.addProperty("symmetricKey", symmetricKey);
			o.addProperty("fundSourceId", n);
			return ok(o);
		case "addPaymentOption":
		case "approvePayPal":
			return ok(o);
		case "addUserAndPayPal":
			o.addProperty("symmetricKey", symmetricKey);
		case "addPayPal":
			o.addProperty("fundSourceId", n);
			o.addProperty("preapprovalKey", "PA-" + n);
			o.addProperty("accountEmail", "payer@payments.checkout.example");
			return ok(o);
		case "addUserAndCreditCardAndSubscription":
			o.addProperty("symmetricKey", symmetricKey);
		case "addCreditCardAndSubscription":
			o.addProperty("subscriptionID", "SUB-" + n);
			o.addProperty("subscriptionDisplayID", n);
		case "checkSubscription":
			o.addProperty("subscriptionStatus", "Active");
			return ok(o);
		default:
			return error("Unknown operation " + call);
		}
	}

	private static JsonObject paid(JsonObject o, int n) {
		o.addProperty("paymentId", "PAY-" + n);
		o.addProperty("paymentToken", "TOK-" + n);
		o.addProperty("paymentStatus", "Succeed");
		return o;
	}

	private static JsonObject ok(JsonObject payload) {
		JsonObject o = new JsonObject();
		o.addProperty("responseStatus", 0);
		o.add("responseObject", payload);
		return o;
	}

	private static JsonObject error(String message) {
		JsonObject payload = new JsonObject();
		payload.addProperty("errorMessage", message);
		JsonObject o = new JsonObject();
		o.addProperty("responseStatus", -1);
		o.add("responseObject", payload);
		return o;
	}

	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
