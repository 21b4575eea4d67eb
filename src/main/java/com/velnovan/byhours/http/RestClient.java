/*
 * Callers add parameters, call execute with a RequestMethod, and then read getResponseCode and
 * getResponse, which keep their default values until execute completes. Parameters keep their
 * insertion order, and a name may appear more than once.
 */
package com.velnovan.byhours.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One HTTP request to the web service. GET and DELETE send the parameters in the query string,
 * POST and PUT as a form-encoded body. The response text is kept whatever the status, read from
 * the error stream for a failed status; a failure to connect throws IOException.
 */
public class RestClient {

	/**
	 * In milliseconds; it applies separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 30000;

	private String url;
	private Context context;
	/**
	 * Each entry is {name, value}; a null value is sent as "name=" with nothing after it.
	 */
	private ArrayList<String[]> params = new ArrayList<String[]>();
	private int responseCode;
	private String response;

	public RestClient(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void addParam(String name, String value) {
		params.add(new String[] { name, value });
	}

	public void execute(RequestMethod method) throws IOException {
		String query = getEncodedParams();
		String requestUrl = url;
		boolean hasBody = method == RequestMethod.POST || method == RequestMethod.PUT;
		if (!hasBody && query.length() > 0) {
			requestUrl += (url.contains("?") ? "&" : "?") + query;
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// The enum constant's name is sent as the verb, so RequestMethod constants must be
			// spelled as HTTP methods.
			connection.setRequestMethod(method.name());
			connection.setRequestProperty("Accept", "application/json");
			if (hasBody) {
				byte[] body = query.getBytes("UTF-8");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				// The body is encoded first because fixed-length mode needs the exact byte count
				// before anything is written.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}

			responseCode = connection.getResponseCode();
			// For a status of 400 or above, getInputStream throws, so the error stream is read
			// instead; it can be null when the server sent no body.
			InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			response = in == null ? "" : readAll(in);
		} finally {
			// Runs even when reading throws, so the connection is always released.
			connection.disconnect();
		}
	}

	private String getEncodedParams() throws IOException {
		StringBuilder query = new StringBuilder();
		for (String[] param : params) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param[0], "UTF-8")).append('=');
			if (param[1] != null) {
				query.append(URLEncoder.encode(param[1], "UTF-8"));
			}
		}
		return query.toString();
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		in.close();
		// Decoded as UTF-8 whatever charset the server names.
		return bytes.toString("UTF-8");
	}

	public String getResponse() {
		return response;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
