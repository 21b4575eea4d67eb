/*
 * All three public calls lead to one private post. It form-encodes the parameters, appends the
 * key, sends them with HttpURLConnection and returns the parsed JSON. The send without a URL reads
 * the address from the server_url string resource, which needs the checkout activity held by
 * ActivityHolder. The single shared instance keeps no state between calls. Failures surface as
 * ApiException: a non-200 code, an I/O error, unreadable JSON, or an error status in the envelope.
 */
package com.elnerio.android.lib.util;

import com.elnerio.android.lib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a request's parameters, form-encoded, to the payment server and reads its JSON answer;
 * a failed call or an error answer throws ApiException. The server's address is the string
 * resource zooz_server_url of the host app.
 */
public final class HttpClient {
    private static final HttpClient instance = new HttpClient();

    public static HttpClient getInstance() {
        return instance;
    }

    public JSONObject send(List params) throws ApiException {
        return post(ResourceUtils.getString(R.string.server_url), params, null);
    }

    public JSONObject send(List params, String key, String url) throws ApiException {
        return post(url, params, key);
    }

    /**
     * Calls that act on the user's stored data go to the server's secure path.
     */
    public JSONObject sendSecure(List params, String key, String url) throws ApiException {
        // The suffix is appended as is, with no separator added, so the given url must end where a
        // path segment can follow.
        return post(url + "secure", params, key);
    }

    private JSONObject post(String url, List params, String key) throws ApiException {
        // The raw list is copied into a typed one. Each element must be a NameValuePair, or the
        // loop throws ClassCastException.
        List<NameValuePair> all = new ArrayList<NameValuePair>(params);
        StringBuilder body = new StringBuilder();
        try {
            for (NameValuePair pair : all) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                // A null value still sends its name, with an empty value, such as
                // "invoiceNumber=".
                if (pair.getValue() != null) {
                    body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
            }
            if (key != null) {
                // The key always goes last, as encryptedAppKey: with params operation=pay and key
                // k, the body is operation=pay&encryptedAppKey=k.
                body.append(body.length() > 0 ? "&" : "").append("encryptedAppKey=").append(URLEncoder.encode(key, "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                throw new ApiException("Payment server answered HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                text.write(buffer, 0, n);
            }
            in.close();
            connection.disconnect();
            JSONObject response = new JSONObject(text.toString("UTF-8"));
            // A server error arrives as ApiException here already, for the calls that don't parse the answer.
            ResponseParser.parse(response);
            // Returns the whole envelope, not the inner responseObject, so callers read
            // responseObject themselves.
            return response;
        } catch (IOException e) {
            // Connect and read timeouts also end up here, because SocketTimeoutException is an
            // IOException.
            throw new ApiException("Could not reach the payment server: " + e.getMessage());
        } catch (JSONException e) {
            throw new ApiException("Unreadable answer from the payment server: " + e.getMessage());
        }
    }
}
